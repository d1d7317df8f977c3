/*
 * Inflates or wraps the widget_2x4_list_view_item layout and binds two image views, two text views
 * and the RelativeLayout root. The inflate overloads create the tree, add it to a parent on
 * request, and defer to bind. bind requires every child and throws a NullPointerException naming
 * the first id it fails to find.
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

public final class Widget2x4ListViewItemBinding implements ViewBinding {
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
   * Points to the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  private Widget2x4ListViewItemBinding(@NonNull RelativeLayout root, @NonNull ImageView imageFalse,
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
  public static Widget2x4ListViewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget2x4ListViewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third inflater argument is always false, so attaching happens only through addView.
    // Calling with attachToParent true and a null parent fails there.
    View root = inflater.inflate(R.layout.widget_2x4_list_view_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget2x4ListViewItemBinding bind(@NonNull View rootView) {
    int id;
    // id always names the view currently being searched for. A null result breaks to the code
    // after the block, which reports that id. The order is image_false, image_true,
    // medicate_describe, medicate_name, so only the earliest missing one is reported.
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

      // Needs the root to be a RelativeLayout, otherwise ClassCastException. It runs only after
      // all children are found.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      return new Widget2x4ListViewItemBinding((RelativeLayout) rootView, imageFalse, imageTrue,
          medicateDescribe, medicateName, rootView_);
    }
    // Builds the exception text from the resource name of the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
