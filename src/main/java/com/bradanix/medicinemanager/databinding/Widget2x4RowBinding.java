/*
 * Inflates or wraps the widget_2x4_row layout and exposes eight required children plus the
 * LinearLayout root, which is also published as row. inflate produces the view tree and optionally
 * attaches it. bind then checks the ids one after another, casting the root partway through, and
 * throws a NullPointerException naming the first id that yields no view.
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

public final class Widget2x4RowBinding implements ViewBinding {
  /**
   * The private root returned by getRoot. bind stores the same object again in the public row
   * field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView actualTime;

  @NonNull
  public final ImageView icon;

  /**
   * info and status are LinearLayout containers, and bind requires them in the same way as the
   * text and image views.
   */
  @NonNull
  public final LinearLayout info;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView name;

  /**
   * Not a child view: it is the root itself, cast to LinearLayout.
   */
  @NonNull
  public final LinearLayout row;

  @NonNull
  public final LinearLayout status;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView time;

  private Widget2x4RowBinding(@NonNull LinearLayout rootView, @NonNull TextView actualTime,
      @NonNull ImageView icon, @NonNull LinearLayout info, @NonNull TextView meta,
      @NonNull TextView name, @NonNull LinearLayout row, @NonNull LinearLayout status,
      @NonNull ImageView statusIcon, @NonNull TextView time) {
    this.rootView = rootView;
    this.actualTime = actualTime;
    this.icon = icon;
    this.info = info;
    this.meta = meta;
    this.name = name;
    this.row = row;
    this.status = status;
    this.statusIcon = statusIcon;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Widget2x4RowBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the row is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Widget2x4RowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout params apply while the inflater never attaches. addView
    // attaches only when asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.widget_2x4_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Widget2x4RowBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order is actual_time, icon, info, meta, name, status, status_icon, time. Each assigns
    // id first, so the exception names the earliest missing one; with only meta absent, the
    // message names meta.
    missingId: {
      id = R.id.actual_time;
      TextView actualTime = ViewBindings.findChildViewById(rootView, id);
      if (actualTime == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.info;
      LinearLayout info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // This cast sits between the name and status lookups. A root that is not a LinearLayout
      // therefore throws ClassCastException before status, status_icon and time are checked.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.status;
      LinearLayout status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The first argument and row are the same object, so getRoot() and row refer to one view.
      return new Widget2x4RowBinding((LinearLayout) rootView, actualTime, icon, info, meta, name,
          row, status, statusIcon, time);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
