/*
 * Binds the widget_medicate_card_2x2 layout to typed fields: a header with logo and date, week and
 * pending labels, a ListView, and an empty-state group with icon and text. inflate builds the tree
 * without attaching it, adds it to a parent only on request, and calls bind. bind looks up nine
 * child ids in order and throws with the name of the first one absent. Unlike the lookups for the
 * other views, root_view is not searched among the children; the root passed in is reused, so
 * getRoot and the rootView field return the same LinearLayout.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

/**
 * Fields are final and filled once by the private constructor, so the binding always points at the
 * views present when bind ran.
 */
public final class WidgetMedicateCard2x2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView emptyIcon;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ListView medicateList;

  @NonNull
  public final TextView pendingText;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView weekText;

  private WidgetMedicateCard2x2Binding(@NonNull LinearLayout rootView_,
      @NonNull TextView dateText, @NonNull ImageView emptyIcon,
      @NonNull LinearLayout emptyState, @NonNull TextView emptyText,
      @NonNull LinearLayout header, @NonNull ImageView logo,
      @NonNull ListView medicateList, @NonNull TextView pendingText,
      @NonNull LinearLayout rootView, @NonNull TextView weekText) {
    this.rootView_ = rootView_;
    this.dateText = dateText;
    this.emptyIcon = emptyIcon;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.header = header;
    this.logo = logo;
    this.medicateList = medicateList;
    this.pendingText = pendingText;
    this.rootView = rootView;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WidgetMedicateCard2x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMedicateCard2x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that bind receives the layout root itself.
    // Adding it to parent afterwards requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_medicate_card_2x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMedicateCard2x2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Lookups run in the order listed, and the first null leaves the block. If both empty_icon and
    // logo are missing, only empty_icon is reported.
    missingId: {
      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.empty_icon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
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

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.medicate_list;
      // medicate_list must be a ListView. A view of another class under this id throws at this
      // assignment rather than breaking to the error path.
      ListView medicateList = ViewBindings.findChildViewById(rootView, id);
      if (medicateList == null) {
        break missingId;
      }

      id = R.id.pending_text;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      // The layout's own root carries the root_view id.
      LinearLayout rootView_ = (LinearLayout) rootView;

      // week_text is the last required view. Its lookup still runs after the root cast, so a root
      // that is not a LinearLayout throws before week_text is checked.
      id = R.id.week_text;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // Both the first argument and rootView_ are the same object cast twice. Because of this,
      // getRoot and the rootView field are one view for this layout.
      return new WidgetMedicateCard2x2Binding((LinearLayout) rootView, dateText, emptyIcon,
          emptyState, emptyText, header, logo, medicateList, pendingText, rootView_, weekText);
    }
    // Reached only through a break. id holds the id of the lookup that returned null, and its full
    // resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
