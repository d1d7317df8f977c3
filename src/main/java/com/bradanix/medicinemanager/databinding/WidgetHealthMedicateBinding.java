/*
 * Binds the widget_health_medicate layout to fourteen typed views: an AdapterViewFlipper, several
 * RelativeLayout sections, navigation and refresh images, a plant image, a slogan, a time row and
 * a week label. inflate creates the tree from that layout, attaches it by hand only when asked,
 * and always finishes through bind. bind resolves every id in a fixed order and builds the binding
 * only when all fourteen are present. If one is missing, it throws with that view's resource name.
 * getRoot returns the view bind was given, while the rootView field is the separate child found
 * under root_view.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

/**
 * Each public field is final and never null after construction, so callers can use the views
 * directly without checks.
 */
public final class WidgetHealthMedicateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final AdapterViewFlipper adapterView;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView entry;

  @NonNull
  public final ImageView nextItemButton;

  @NonNull
  public final ImageView plantBackButton;

  @NonNull
  public final ImageView plantImage;

  @NonNull
  public final RelativeLayout plantLayout;

  @NonNull
  public final ImageView previousItemButton;

  @NonNull
  public final ImageView refreshButton;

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

  private WidgetHealthMedicateBinding(@NonNull RelativeLayout rootView_,
      @NonNull AdapterViewFlipper adapterView, @NonNull RelativeLayout bottomLayout,
      @NonNull ImageView entry, @NonNull ImageView nextItemButton,
      @NonNull ImageView plantBackButton, @NonNull ImageView plantImage,
      @NonNull RelativeLayout plantLayout, @NonNull ImageView previousItemButton,
      @NonNull ImageView refreshButton, @NonNull RelativeLayout rootView,
      @NonNull TextView sloganView, @NonNull LinearLayout timeLayout,
      @NonNull RelativeLayout topLayout, @NonNull TextView week) {
    this.rootView_ = rootView_;
    this.adapterView = adapterView;
    this.bottomLayout = bottomLayout;
    this.entry = entry;
    this.nextItemButton = nextItemButton;
    this.plantBackButton = plantBackButton;
    this.plantImage = plantImage;
    this.plantLayout = plantLayout;
    this.previousItemButton = previousItemButton;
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
    return rootView_;
  }

  @NonNull
  public static WidgetHealthMedicateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHealthMedicateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is false regardless of the caller's choice, so root is the inflated layout
    // and not the parent. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.widget_health_medicate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHealthMedicateBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // All fourteen lookups share this labelled block. Any null breaks straight to the error path
    // below, skipping the remaining lookups and the constructor.
    missingId: {
      id = R.id.adapter_view;
      // adapter_view is read as an AdapterViewFlipper. If another view class carries this id, the
      // cast inside findChildViewById makes this line throw instead of returning null.
      AdapterViewFlipper adapterView = ViewBindings.findChildViewById(rootView, id);
      if (adapterView == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.entry;
      ImageView entry = ViewBindings.findChildViewById(rootView, id);
      if (entry == null) {
        break missingId;
      }

      // next_item_button and previous_item_button are separate lookups. Both must exist even if
      // only one is used at a time.
      id = R.id.next_item_button;
      ImageView nextItemButton = ViewBindings.findChildViewById(rootView, id);
      if (nextItemButton == null) {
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

      id = R.id.previous_item_button;
      ImageView previousItemButton = ViewBindings.findChildViewById(rootView, id);
      if (previousItemButton == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // The local is named rootViewChild so it does not clash with the method's rootView
      // parameter. It becomes the public rootView field, while the parameter becomes getRoot's
      // value.
      id = R.id.root_view;
      RelativeLayout rootViewChild = ViewBindings.findChildViewById(rootView, id);
      if (rootViewChild == null) {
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

      // The id here is topLayout as spelled, unlike the underscored ids around it. Changing the
      // layout id means changing this reference too.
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

      // The order must match the constructor's parameter list. Six arguments are ImageViews and
      // four are RelativeLayouts, so a swap among same-typed views would compile and silently bind
      // the wrong view.
      return new WidgetHealthMedicateBinding((RelativeLayout) rootView, adapterView, bottomLayout,
          entry, nextItemButton, plantBackButton, plantImage, plantLayout, previousItemButton,
          refreshButton, rootViewChild, sloganView, timeLayout, topLayout, week);
    }
    // id still holds the id whose lookup returned null. For example, if week alone is missing, the
    // message ends with the resource name for week.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
