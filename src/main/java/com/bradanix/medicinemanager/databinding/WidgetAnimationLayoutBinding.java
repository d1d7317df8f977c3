/*
 * Inflates or wraps the widget_animation_layout layout, whose RelativeLayout root has one required
 * ProgressBar child, aaa. bind throws a NullPointerException naming aaa if that child is not
 * found.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetAnimationLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only child this binding exposes; everything else is reached through getRoot.
   */
  @NonNull
  public final ProgressBar aaa;

  private WidgetAnimationLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar aaa) {
    this.rootView = rootView;
    this.aaa = aaa;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout with no parent and without attaching it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done by addView, which needs parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.widget_animation_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetAnimationLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set first so that, if aaa is missing, the code after the block can name it.
      id = R.id.aaa;
      ProgressBar aaa = ViewBindings.findChildViewById(rootView, id);
      if (aaa == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new WidgetAnimationLayoutBinding((RelativeLayout) rootView, aaa);
    }
    // getResourceName produces the readable name of the missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
