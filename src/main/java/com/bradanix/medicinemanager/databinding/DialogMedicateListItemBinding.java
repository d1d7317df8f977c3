/*
 * Binds the dialog_medicate_list_item layout to typed references: a checkbox, an image and two
 * text views under a LinearLayout root. The inflate overloads create the view and pass it to bind,
 * while callers that already hold an inflated view call bind directly. bind resolves every child
 * by id and throws if any is absent. All references are fixed at construction, so a binding stays
 * tied to one view tree.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class DialogMedicateListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView medicateDescribe;

  @NonNull
  public final ImageView medicateImage;

  @NonNull
  public final TextView medicateName;

  /**
   * Holds the same object as rootView_, since bind passes the cast root view for both.
   */
  @NonNull
  public final LinearLayout rootView;

  private DialogMedicateListItemBinding(@NonNull LinearLayout rootView_, @NonNull CheckBox checkbox,
      @NonNull TextView medicateDescribe, @NonNull ImageView medicateImage,
      @NonNull TextView medicateName, @NonNull LinearLayout rootView) {
    this.rootView_ = rootView_;
    this.checkbox = checkbox;
    this.medicateDescribe = medicateDescribe;
    this.medicateImage = medicateImage;
    this.medicateName = medicateName;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogMedicateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMedicateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params, and
    // attachment is left to the addView below.
    View root = inflater.inflate(R.layout.dialog_medicate_list_item, parent, false);
    // Passing true requires a non-null parent, otherwise addView is called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMedicateListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw, with id holding the first missing
    // view in lookup order.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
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

      // Throws ClassCastException if the root is not a LinearLayout.
      LinearLayout root = (LinearLayout) rootView;

      return new DialogMedicateListItemBinding((LinearLayout) rootView, checkbox, medicateDescribe,
          medicateImage, medicateName, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
