/*
 * Gives typed access to the views of the widget_medicate_list layout, so callers reach them
 * without repeated id lookups. Both inflate overloads build the layout and pass its root to bind.
 * bind finds twelve child views by id and hands them, with the root, to the private constructor.
 * If any lookup comes back null, no instance is made and a NullPointerException names the missing
 * id. So a binding that exists always has every field filled.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetMedicateListBinding implements ViewBinding {
  /**
   * The view that bind received, cast to RelativeLayout; getRoot returns it. It is a different
   * object from the public rootView field, which bind finds among this view's descendants.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final ImageView entry;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ImageView plantBackButton;

  @NonNull
  public final ImageView plantImage;

  @NonNull
  public final RelativeLayout plantLayout;

  @NonNull
  public final ImageView refreshButton;

  /**
   * The descendant whose id is root_view, not the view getRoot returns; do not use the two
   * interchangeably.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView sloganView;

  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final TextView week;

  private WidgetMedicateListBinding(@NonNull RelativeLayout root, @NonNull ImageView addButton,
      @NonNull ImageView entry, @NonNull ListView listView, @NonNull ImageView plantBackButton,
      @NonNull ImageView plantImage, @NonNull RelativeLayout plantLayout,
      @NonNull ImageView refreshButton, @NonNull RelativeLayout rootView,
      @NonNull TextView sloganView, @NonNull LinearLayout timeLayout,
      @NonNull RelativeLayout topLayout, @NonNull TextView week) {
    this.root = root;
    this.addButton = addButton;
    this.entry = entry;
    this.listView = listView;
    this.plantBackButton = plantBackButton;
    this.plantImage = plantImage;
    this.plantLayout = plantLayout;
    this.refreshButton = refreshButton;
    this.rootView = rootView;
    this.sloganView = sloganView;
    this.timeLayout = timeLayout;
    this.topLayout = topLayout;
    this.week = week;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static WidgetMedicateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it.
   */
  @NonNull
  public static WidgetMedicateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params are built for it. Attaching happens separately
    // through addView, so bind still gets the inflated root and not the parent that inflate would
    // return when attaching.
    View root = inflater.inflate(R.layout.widget_medicate_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in field order, and the first null one ends the search. The final cast of
   * rootView to RelativeLayout throws ClassCastException if the layout's top view is another type.
   */
  @NonNull
  public static WidgetMedicateListBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure path can name the missing view.
    int id;
    // Breaking out of this labelled block skips the return. Reaching the code after it therefore
    // always means one lookup failed, and id still holds that lookup's id.
    missingId: {
      id = R.id.add_button;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.entry;
      ImageView entry = ViewBindings.findChildViewById(rootView, id);
      if (entry == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.plant_back_button;
      ImageView plantBackButton = ViewBindings.findChildViewById(rootView, id);
      if (plantBackButton == null) {
        break missingId;
      }

      id = R.id.plant_image;
      ImageView plantImage = ViewBindings.findChildViewById(rootView, id);
      if (plantImage == null) {
        break missingId;
      }

      id = R.id.plant_layout;
      RelativeLayout plantLayout = ViewBindings.findChildViewById(rootView, id);
      if (plantLayout == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.root_view;
      // Named rootView_ so the lookup result does not shadow the rootView parameter being
      // searched.
      RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.slogan_view;
      TextView sloganView = ViewBindings.findChildViewById(rootView, id);
      if (sloganView == null) {
        break missingId;
      }

      id = R.id.time_layout;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.week;
      TextView week = ViewBindings.findChildViewById(rootView, id);
      if (week == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded. The parameter becomes root, and the found
      // root_view child becomes the rootView field.
      return new WidgetMedicateListBinding((RelativeLayout) rootView, addButton, entry, listView,
          plantBackButton, plantImage, plantLayout, refreshButton, rootView_, sloganView,
          timeLayout, topLayout, week);
    }
    // Example: if add_button and entry are found but listView is not, id is R.id.listView and the
    // message gives listView's full resource name. Only the first missing view is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
