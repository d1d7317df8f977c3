/*
 * Inflates or wraps the list_remind_item layout and keeps typed references to its five required
 * child views and its LinearLayout root. Both inflate overloads end in bind. bind looks up each
 * child by id in a fixed order and throws a NullPointerException naming the first id it cannot
 * find, so a returned binding never holds a null view.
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

public final class ListRemindItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView medicateDescribe;

  @NonNull
  public final ImageView medicateFinish;

  @NonNull
  public final ImageView medicateImage;

  @NonNull
  public final TextView medicateName;

  @NonNull
  public final TextView medicateTime;

  /**
   * Refers to the same object as root, because bind passes the cast root view for both arguments.
   */
  @NonNull
  public final LinearLayout rootView;

  private ListRemindItemBinding(@NonNull LinearLayout root, @NonNull TextView medicateDescribe,
      @NonNull ImageView medicateFinish, @NonNull ImageView medicateImage,
      @NonNull TextView medicateName, @NonNull TextView medicateTime,
      @NonNull LinearLayout rootView) {
    this.root = root;
    this.medicateDescribe = medicateDescribe;
    this.medicateFinish = medicateFinish;
    this.medicateImage = medicateImage;
    this.medicateName = medicateName;
    this.medicateTime = medicateTime;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ListRemindItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the new root is not attached to anything and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListRemindItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only so that its layout params apply; attaching is
    // always done by the addView call below instead. When attachToParent is true, parent must not
    // be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.list_remind_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListRemindItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before it searches, so a break out of this block leaves id holding the
    // view that was not found. For example, if medicate_describe exists but medicate_finish does
    // not, the message names medicate_finish.
    missingId: {
      id = R.id.medicate_describe;
      TextView medicateDescribe = ViewBindings.findChildViewById(rootView, id);
      if (medicateDescribe == null) {
        break missingId;
      }

      id = R.id.medicate_finish;
      ImageView medicateFinish = ViewBindings.findChildViewById(rootView, id);
      if (medicateFinish == null) {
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

      id = R.id.medicate_time;
      TextView medicateTime = ViewBindings.findChildViewById(rootView, id);
      if (medicateTime == null) {
        break missingId;
      }

      // This cast runs only after all five children are found, and it throws ClassCastException if
      // the layout root is not a LinearLayout.
      LinearLayout rootView_ = (LinearLayout) rootView;

      return new ListRemindItemBinding((LinearLayout) rootView, medicateDescribe, medicateFinish,
          medicateImage, medicateName, medicateTime, rootView_);
    }
    // getResourceName turns the numeric id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
