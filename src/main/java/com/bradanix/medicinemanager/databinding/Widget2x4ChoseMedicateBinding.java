/*
 * Inflates or wraps the widget2x4_chose_medicate layout and holds typed references to eleven
 * required children plus the RelativeLayout root. Either inflate overload produces a view tree,
 * may add it to a parent, and passes it to bind. bind fetches every child by id in a fixed
 * sequence and aborts with a NullPointerException naming the first absent id, so callers either
 * get a fully populated binding or an exception. The private constructor only stores what bind
 * found, so bind is the only way to build an instance.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

/**
 * Every public view field is final and set once in the private constructor. Callers read the views
 * directly through these fields.
 */
public final class Widget2x4ChoseMedicateBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TextView cancelClockButton;

  @NonNull
  public final TextView clockButton;

  @NonNull
  public final TextView finishLeft;

  @NonNull
  public final TextView finishNum;

  /**
   * A RelativeLayout container that is looked up and required just like the leaf views.
   */
  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final TextView medicateDescribe;

  @NonNull
  public final ImageView medicateImage;

  @NonNull
  public final TextView medicateName;

  @NonNull
  public final TextView notFinishLeft;

  @NonNull
  public final TextView notFinishNum;

  @NonNull
  public final TextView refreshButton;

  /**
   * The same object as root: bind passes the one cast root view for both arguments.
   */
  @NonNull
  public final RelativeLayout rootView;

  private Widget2x4ChoseMedicateBinding(@NonNull RelativeLayout root,
      @NonNull TextView cancelClockButton, @NonNull TextView clockButton,
      @NonNull TextView finishLeft, @NonNull TextView finishNum,
      @NonNull RelativeLayout imageLayout, @NonNull TextView medicateDescribe,
      @NonNull ImageView medicateImage, @NonNull TextView medicateName,
      @NonNull TextView notFinishLeft, @NonNull TextView notFinishNum,
      @NonNull TextView refreshButton, @NonNull RelativeLayout rootView) {
    this.root = root;
    this.cancelClockButton = cancelClockButton;
    this.clockButton = clockButton;
    this.finishLeft = finishLeft;
    this.finishNum = finishNum;
    this.imageLayout = imageLayout;
    this.medicateDescribe = medicateDescribe;
    this.medicateImage = medicateImage;
    this.medicateName = medicateName;
    this.notFinishLeft = notFinishLeft;
    this.notFinishNum = notFinishNum;
    this.refreshButton = refreshButton;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static Widget2x4ChoseMedicateBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget2x4ChoseMedicateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The parent only lends layout params, and the
    // manual addView below attaches the view. That path requires parent to be non-null.
    View root = inflater.inflate(R.layout.widget2x4_chose_medicate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget2x4ChoseMedicateBinding bind(@NonNull View rootView) {
    int id;
    // The eleven lookups run in order from cancel_clock_button to refresh_button, and id is set
    // before each one. If the first ten exist but refresh_button is absent, the block is left at
    // the last check and the message names refresh_button.
    missingId: {
      id = R.id.cancel_clock_button;
      TextView cancelClockButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelClockButton == null) {
        break missingId;
      }

      id = R.id.clock_button;
      TextView clockButton = ViewBindings.findChildViewById(rootView, id);
      if (clockButton == null) {
        break missingId;
      }

      id = R.id.finish_left;
      TextView finishLeft = ViewBindings.findChildViewById(rootView, id);
      if (finishLeft == null) {
        break missingId;
      }

      id = R.id.finish_num;
      TextView finishNum = ViewBindings.findChildViewById(rootView, id);
      if (finishNum == null) {
        break missingId;
      }

      // If the view under image_layout exists but is not a RelativeLayout, this assignment throws
      // ClassCastException instead of taking the missing-id path. The same holds for every typed
      // lookup here.
      id = R.id.image_layout;
      RelativeLayout imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.medicate_describe;
      TextView medicateDescribe = ViewBindings.findChildViewById(rootView, id);
      if (medicateDescribe == null) {
        break missingId;
      }

      id = R.id.medicate_image;
      ImageView medicateImage = ViewBindings.findChildViewById(rootView, id);
      if (medicateImage == null) {
        break missingId;
      }

      id = R.id.medicate_name;
      TextView medicateName = ViewBindings.findChildViewById(rootView, id);
      if (medicateName == null) {
        break missingId;
      }

      id = R.id.not_finish_left;
      TextView notFinishLeft = ViewBindings.findChildViewById(rootView, id);
      if (notFinishLeft == null) {
        break missingId;
      }

      id = R.id.not_finish_num;
      TextView notFinishNum = ViewBindings.findChildViewById(rootView, id);
      if (notFinishNum == null) {
        break missingId;
      }

      id = R.id.refresh_button;
      TextView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // Cast only after all eleven children are confirmed. It throws ClassCastException if the
      // layout root is not a RelativeLayout.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new Widget2x4ChoseMedicateBinding((RelativeLayout) rootView, cancelClockButton,
          clockButton, finishLeft, finishNum, imageLayout, medicateDescribe, medicateImage,
          medicateName, notFinishLeft, notFinishNum, refreshButton, rootView_);
    }
    // Converts the last id tried into its resource name, so the exception reports the exact view
    // that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
