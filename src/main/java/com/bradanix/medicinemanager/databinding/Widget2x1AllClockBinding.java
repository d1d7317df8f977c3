/*
 * Inflates or wraps the widget_2x1_all_clock layout and keeps two required children next to the
 * RelativeLayout root. bind finds root_view first and title_text second, and it throws a
 * NullPointerException naming whichever id is missing first.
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

public final class Widget2x1AllClockBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Unlike root, this is a child RelativeLayout found under id root_view, not the inflated root
   * itself.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  private Widget2x1AllClockBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout rootView, @NonNull TextView titleText) {
    this.root = root;
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static Widget2x1AllClockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget2x1AllClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching, when asked, is done by addView and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_2x1_all_clock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget2x1AllClockBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so when the block is left early it still names the view
    // that is absent.
    missingId: {
      id = R.id.root_view;
      RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
      return new Widget2x1AllClockBinding((RelativeLayout) rootView, rootView_, titleText);
    }
    // The numeric id is turned into its resource name so the error says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
