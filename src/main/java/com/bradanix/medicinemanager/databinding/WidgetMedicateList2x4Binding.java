/*
 * Binds the widget_medicate_list_2x4 layout. It has a FrameLayout root, and its children include a
 * LinearLayout with id root_view, date, week and pending text, a logo, a ListView and an
 * empty-state group. The inflate overloads inflate the layout and call bind. bind finds each
 * required id below the root and returns the binding, or throws naming the first missing id. Here
 * the public rootView field is a separate child found by id, not the layout root.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetMedicateList2x4Binding implements ViewBinding {
  /**
   * The FrameLayout passed to bind and returned by getRoot. It is a different view from the public
   * rootView field.
   */
  @NonNull
  private final FrameLayout rootView_;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final ImageView logo;

  /**
   * bind only checks that this ListView exists; it sets no adapter or items on it.
   */
  @NonNull
  public final ListView medicateList;

  @NonNull
  public final TextView pendingText;

  /**
   * Child LinearLayout found by the id root_view. Renaming that id in the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView weekText;

  private WidgetMedicateList2x4Binding(@NonNull FrameLayout rootView_, @NonNull TextView dateText,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyText, @NonNull ImageView logo,
      @NonNull ListView medicateList, @NonNull TextView pendingText,
      @NonNull LinearLayout rootView, @NonNull TextView weekText) {
    this.rootView_ = rootView_;
    this.dateText = dateText;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.logo = logo;
    this.medicateList = medicateList;
    this.pendingText = pendingText;
    this.rootView = rootView;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WidgetMedicateList2x4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMedicateList2x4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately after inflating, so bind gets the FrameLayout root even when
    // attachToParent is true. In that case parent must not be null.
    View root = inflater.inflate(R.layout.widget_medicate_list_2x4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMedicateList2x4Binding bind(@NonNull View rootView) {
    // Holds the id being looked up, so that after a break it still names the view that was not
    // found.
    int id;
    missingId: {
      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.empty_state;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.medicate_list;
      ListView medicateList = ViewBindings.findChildViewById(rootView, id);
      if (medicateList == null) {
        break missingId;
      }

      id = R.id.pending_text;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      // Looked up like any other child. The local named rootView_ holds this inner LinearLayout
      // and is passed as the constructor's rootView argument, while the root itself goes in as
      // rootView_.
      id = R.id.root_view;
      LinearLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.week_text;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // The FrameLayout cast happens only here, after all eight lookups succeed. A root of another
      // type therefore fails with ClassCastException, not the missing-id exception.
      return new WidgetMedicateList2x4Binding((FrameLayout) rootView, dateText, emptyState,
          emptyText, logo, medicateList, pendingText, rootView_, weekText);
    }
    // getResourceName turns the failed id into a readable name, such as one ending in id/week_text
    // when week_text was the view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
