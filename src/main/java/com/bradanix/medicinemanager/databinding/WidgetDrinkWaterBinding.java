/*
 * Inflates or wraps the widget_drink_water layout and keeps seven required children alongside the
 * RelativeLayout root. Both inflate overloads build the tree, attach it only on request, and pass
 * it to bind. bind fetches each child by id in a fixed order and throws a NullPointerException
 * naming the first one that is absent.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetDrinkWaterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView clockButton;

  @NonNull
  public final TextView clockText;

  @NonNull
  public final TextView currentDrinkNum;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * A separate child RelativeLayout found under id root_view. It is not the root returned by
   * getRoot.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * A LinearLayout container that must be present like the other views.
   */
  @NonNull
  public final LinearLayout topText;

  @NonNull
  public final ImageView waterIcon;

  private WidgetDrinkWaterBinding(@NonNull RelativeLayout root, @NonNull TextView clockButton,
      @NonNull TextView clockText, @NonNull TextView currentDrinkNum,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout rootView,
      @NonNull LinearLayout topText, @NonNull ImageView waterIcon) {
    this.root = root;
    this.clockButton = clockButton;
    this.clockText = clockText;
    this.currentDrinkNum = currentDrinkNum;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.topText = topText;
    this.waterIcon = waterIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static WidgetDrinkWaterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the result is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetDrinkWaterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so attaching only happens through addView, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.widget_drink_water, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetDrinkWaterBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run from clock_button to water_icon, each setting id first. If progress_bar is
    // the first view not found, the block is left there and the message names progress_bar, even
    // if later ids are missing too.
    missingId: {
      id = R.id.clock_button;
      TextView clockButton = ViewBindings.findChildViewById(rootView, id);
      if (clockButton == null) {
        break missingId;
      }

      id = R.id.clock_text;
      TextView clockText = ViewBindings.findChildViewById(rootView, id);
      if (clockText == null) {
        break missingId;
      }

      id = R.id.current_drink_num;
      TextView currentDrinkNum = ViewBindings.findChildViewById(rootView, id);
      if (currentDrinkNum == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Looked up under root_view among the root's children. The inflated root itself is passed to
      // the constructor separately.
      id = R.id.root_view;
      RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.top_text;
      LinearLayout topText = ViewBindings.findChildViewById(rootView, id);
      if (topText == null) {
        break missingId;
      }

      id = R.id.water_icon;
      ImageView waterIcon = ViewBindings.findChildViewById(rootView, id);
      if (waterIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout. It is
      // reached only after all seven children are found.
      return new WidgetDrinkWaterBinding((RelativeLayout) rootView, clockButton, clockText,
          currentDrinkNum, progressBar, rootView_, topText, waterIcon);
    }
    // Reports the missing view by the resource name of the last id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
