/*
 * Binds the widget_medicate_list_2x4_preview layout: a LinearLayout root with date, week and
 * pending text and three numbered entries. bind requires meta and status-icon views for all three
 * entries, but among the name and time ids only name_1, name_3 and time_1, so only those become
 * fields. As in the other bindings, inflate hands the root to bind, and getRoot returns that root.
 * A missing id ends in a NullPointerException that names it.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetMedicateList2x4PreviewBinding implements ViewBinding {
  /**
   * Layout root returned by getRoot. The public rootView field refers to the same LinearLayout,
   * because bind passes the root for both.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView meta1;

  @NonNull
  public final TextView meta2;

  @NonNull
  public final TextView meta3;

  @NonNull
  public final TextView name1;

  @NonNull
  public final TextView name3;

  @NonNull
  public final TextView pendingText;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView statusIcon1;

  @NonNull
  public final ImageView statusIcon2;

  @NonNull
  public final ImageView statusIcon3;

  @NonNull
  public final TextView time1;

  @NonNull
  public final TextView weekText;

  /**
   * Only bind calls this, after all twelve lookups have passed, so every argument is non-null.
   */
  private WidgetMedicateList2x4PreviewBinding(@NonNull LinearLayout rootView_,
      @NonNull TextView dateText, @NonNull TextView meta1, @NonNull TextView meta2,
      @NonNull TextView meta3, @NonNull TextView name1, @NonNull TextView name3,
      @NonNull TextView pendingText, @NonNull LinearLayout rootView,
      @NonNull ImageView statusIcon1, @NonNull ImageView statusIcon2,
      @NonNull ImageView statusIcon3, @NonNull TextView time1, @NonNull TextView weekText) {
    this.rootView_ = rootView_;
    this.dateText = dateText;
    this.meta1 = meta1;
    this.meta2 = meta2;
    this.meta3 = meta3;
    this.name1 = name1;
    this.name3 = name3;
    this.pendingText = pendingText;
    this.rootView = rootView;
    this.statusIcon1 = statusIcon1;
    this.statusIcon2 = statusIcon2;
    this.statusIcon3 = statusIcon3;
    this.time1 = time1;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WidgetMedicateList2x4PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMedicateList2x4PreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the preview root as the returned view. Adding it to
    // parent afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_medicate_list_2x4_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMedicateList2x4PreviewBinding bind(@NonNull View rootView) {
    int id;
    // A break from this block ends all further lookups. The code after it builds the error from
    // the id tried last.
    missingId: {
      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.meta_1;
      TextView meta1 = ViewBindings.findChildViewById(rootView, id);
      if (meta1 == null) {
        break missingId;
      }

      id = R.id.meta_2;
      TextView meta2 = ViewBindings.findChildViewById(rootView, id);
      if (meta2 == null) {
        break missingId;
      }

      id = R.id.meta_3;
      TextView meta3 = ViewBindings.findChildViewById(rootView, id);
      if (meta3 == null) {
        break missingId;
      }

      id = R.id.name_1;
      TextView name1 = ViewBindings.findChildViewById(rootView, id);
      if (name1 == null) {
        break missingId;
      }

      id = R.id.name_3;
      TextView name3 = ViewBindings.findChildViewById(rootView, id);
      if (name3 == null) {
        break missingId;
      }

      id = R.id.pending_text;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top view is not a LinearLayout.
      // This runs only after the seven lookups above it succeed.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.status_icon_1;
      // The result is cast to ImageView at this assignment, so a view of another type with this id
      // fails here.
      ImageView statusIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon1 == null) {
        break missingId;
      }

      id = R.id.status_icon_2;
      ImageView statusIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon2 == null) {
        break missingId;
      }

      id = R.id.status_icon_3;
      ImageView statusIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon3 == null) {
        break missingId;
      }

      id = R.id.time_1;
      TextView time1 = ViewBindings.findChildViewById(rootView, id);
      if (time1 == null) {
        break missingId;
      }

      id = R.id.week_text;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // The root is passed both as the private root and, through rootView_, as the public rootView
      // field.
      return new WidgetMedicateList2x4PreviewBinding((LinearLayout) rootView, dateText, meta1,
          meta2, meta3, name1, name3, pendingText, rootView_, statusIcon1, statusIcon2, statusIcon3,
          time1, weekText);
    }
    // For example, if time_1 were absent, every lookup before it succeeds, id holds R.id.time_1,
    // and the message ends in id/time_1.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
