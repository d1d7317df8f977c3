/*
 * Binds the dialog_setting_permissions_hint layout: title and content text, a checkbox, and
 * confirms and cancel text views under a LinearLayout root. inflate creates the view and hands it
 * to bind, which looks up the five children by id in order. bind either returns a complete binding
 * or throws. Callers then use the public fields directly, and nothing here attaches listeners or
 * sets text.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class DialogSettingPermissionsHintBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancel;

  /**
   * The only child in this binding that is not a TextView.
   */
  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView confirms;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView title;

  private DialogSettingPermissionsHintBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cancel, @NonNull CheckBox checkbox, @NonNull TextView confirms,
      @NonNull TextView contentText, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.checkbox = checkbox;
    this.confirms = confirms;
    this.contentText = contentText;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingPermissionsHintBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingPermissionsHintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the inflated root's layout params even though attachment
    // happens separately below.
    View root = inflater.inflate(R.layout.dialog_setting_permissions_hint, parent, false);
    // With attachToParent true and a null parent, addView is invoked on null, so the two arguments
    // must agree.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingPermissionsHintBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Five lookups run in the order cancel, checkbox, confirms, content_text, title, and the first
    // null ends the block with id still set to that view's id.
    missingId: {
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.confirms;
      TextView confirms = ViewBindings.findChildViewById(rootView, id);
      if (confirms == null) {
        break missingId;
      }

      id = R.id.content_text;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogSettingPermissionsHintBinding((LinearLayout) rootView, cancel, checkbox,
          confirms, contentText, title);
    }
    // A missing content_text, for instance, produces a message ending in id/content_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
