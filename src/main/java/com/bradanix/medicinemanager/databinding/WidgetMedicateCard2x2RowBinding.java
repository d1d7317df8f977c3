/*
 * Binds the widget_medicate_card_2x2_row layout, whose root LinearLayout holds one entry's name,
 * meta and actual-time text, plus a status container and icon. inflate inflates the layout and
 * passes the root to bind. bind resolves each required id in turn and builds the binding, or
 * throws a NullPointerException naming the first id it could not find.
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

public final class WidgetMedicateCard2x2RowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actualTime;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView name;

  /**
   * Same object as the root returned by getRoot. bind assigns the root view cast to LinearLayout
   * instead of searching for a child with an id.
   */
  @NonNull
  public final LinearLayout row;

  @NonNull
  public final LinearLayout status;

  @NonNull
  public final ImageView statusIcon;

  private WidgetMedicateCard2x2RowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView actualTime, @NonNull TextView meta, @NonNull TextView name,
      @NonNull LinearLayout row, @NonNull LinearLayout status, @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.actualTime = actualTime;
    this.meta = meta;
    this.name = name;
    this.row = row;
    this.status = status;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetMedicateCard2x2RowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMedicateCard2x2RowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is inflated detached and added to parent only when asked, so bind always receives
    // the row's own root.
    View root = inflater.inflate(R.layout.widget_medicate_card_2x2_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMedicateCard2x2RowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actual_time;
      TextView actualTime = ViewBindings.findChildViewById(rootView, id);
      if (actualTime == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout. This is reached only after
      // actual_time, meta and name were found.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.status;
      LinearLayout status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      return new WidgetMedicateCard2x2RowBinding((LinearLayout) rootView, actualTime, meta, name,
          row, status, statusIcon);
    }
    // id still holds the last id tried. For example, a missing status view gives a message ending
    // in id/status.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
