/*
 * Inflates or wraps the widget_2x2_list_view_item layout and exposes its two image views, two text
 * views and the RelativeLayout root. inflate creates the tree and may attach it to a parent, then
 * hands it to bind. bind searches for each child by id and stops at the first one missing with a
 * NullPointerException that names it.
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

public final class Widget2x2ListViewItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ImageView imageFalse;

  @NonNull
  public final ImageView imageTrue;

  @NonNull
  public final TextView medicateDescribe;

  @NonNull
  public final TextView medicateName;

  /**
   * Holds the same RelativeLayout as root, since bind casts the root view once and passes it for
   * both.
   */
  @NonNull
  public final RelativeLayout rootView;

  private Widget2x2ListViewItemBinding(@NonNull RelativeLayout root, @NonNull ImageView imageFalse,
      @NonNull ImageView imageTrue, @NonNull TextView medicateDescribe,
      @NonNull TextView medicateName, @NonNull RelativeLayout rootView) {
    this.root = root;
    this.imageFalse = imageFalse;
    this.imageTrue = imageTrue;
    this.medicateDescribe = medicateDescribe;
    this.medicateName = medicateName;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static Widget2x2ListViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds the item with no container, so it is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget2x2ListViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only for layout params and never attaches. When attachToParent
    // is set, the code calls addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_2x2_list_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget2x2ListViewItemBinding bind(@NonNull View rootView) {
    int id;
    // Children are checked in this order: image_false, image_true, medicate_describe,
    // medicate_name. id is reassigned before each one, so if both images exist but
    // medicate_describe does not, the error names medicate_describe.
    missingId: {
      id = R.id.image_false;
      ImageView imageFalse = ViewBindings.findChildViewById(rootView, id);
      if (imageFalse == null) {
        break missingId;
      }

      id = R.id.image_true;
      ImageView imageTrue = ViewBindings.findChildViewById(rootView, id);
      if (imageTrue == null) {
        break missingId;
      }

      id = R.id.medicate_describe;
      TextView medicateDescribe = ViewBindings.findChildViewById(rootView, id);
      if (medicateDescribe == null) {
        break missingId;
      }

      id = R.id.medicate_name;
      TextView medicateName = ViewBindings.findChildViewById(rootView, id);
      if (medicateName == null) {
        break missingId;
      }

      // Reached only when all four children were found. It throws ClassCastException if the root
      // is not a RelativeLayout.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new Widget2x2ListViewItemBinding((RelativeLayout) rootView, imageFalse, imageTrue,
          medicateDescribe, medicateName, rootView_);
    }
    // getResourceName gives the package:type/name form of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
