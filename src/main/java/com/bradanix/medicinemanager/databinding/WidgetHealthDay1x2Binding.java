/*
 * Binds the widget_health_day_1x2 layout to typed view fields. Both inflate overloads build the
 * view tree and then pass it to bind. bind looks up content_text, root_view and title_text, and it
 * throws if any of them is absent. The returned object keeps the tree's root for getRoot and
 * exposes each found view as a final field.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetHealthDay1x2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  private WidgetHealthDay1x2Binding(@NonNull RelativeLayout rootView_,
      @NonNull TextView contentText, @NonNull RelativeLayout rootView,
      @NonNull TextView titleText) {
    this.rootView_ = rootView_;
    this.contentText = contentText;
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WidgetHealthDay1x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHealthDay1x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the value returned is the layout root itself.
    // Attaching is done by hand afterwards, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.widget_health_day_1x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHealthDay1x2Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // Views are checked in the order shown, so the first absent one decides the message. If
    // content_text and title_text are both missing, the id reported is content_text.
    missingId: {
      id = R.id.content_text;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.root_view;
      RelativeLayout rootViewChild = ViewBindings.findChildViewById(rootView, id);
      if (rootViewChild == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The view passed in must be a RelativeLayout or this cast throws. It becomes getRoot's
      // value, while the rootView field holds the view found under root_view.
      return new WidgetHealthDay1x2Binding((RelativeLayout) rootView, contentText, rootViewChild,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
