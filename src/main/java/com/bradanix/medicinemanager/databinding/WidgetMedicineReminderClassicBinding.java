/*
 * Wraps the widget_medicine_reminder_classic layout in an object exposing its views as typed
 * fields. inflate creates the layout, and bind looks up seven child ids and fails with a
 * NullPointerException naming the first one absent. The layout's root is not looked up. It is used
 * directly, both as the value getRoot returns and as the classicRoot field, so those two refer to
 * the same view. A binding is only ever built with every view present.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetMedicineReminderClassicBinding implements ViewBinding {
  /**
   * The LinearLayout passed to bind; getRoot returns it, and classicRoot holds the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView classicAction;

  @NonNull
  public final LinearLayout classicClock;

  @NonNull
  public final TextView classicCount;

  @NonNull
  public final TextView classicDescribe;

  @NonNull
  public final TextView classicFinish;

  @NonNull
  public final LinearLayout classicLeft;

  @NonNull
  public final TextView classicName;

  /**
   * Same object as the private rootView field, exposed publicly under its layout name.
   */
  @NonNull
  public final LinearLayout classicRoot;

  /**
   * bind is the only caller, and passes the same view for rootView and classicRoot.
   */
  private WidgetMedicineReminderClassicBinding(@NonNull LinearLayout rootView,
      @NonNull TextView classicAction, @NonNull LinearLayout classicClock,
      @NonNull TextView classicCount, @NonNull TextView classicDescribe,
      @NonNull TextView classicFinish, @NonNull LinearLayout classicLeft,
      @NonNull TextView classicName, @NonNull LinearLayout classicRoot) {
    this.rootView = rootView;
    this.classicAction = classicAction;
    this.classicClock = classicClock;
    this.classicCount = classicCount;
    this.classicDescribe = classicDescribe;
    this.classicFinish = classicFinish;
    this.classicLeft = classicLeft;
    this.classicName = classicName;
    this.classicRoot = classicRoot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, leaving the root unattached and without parent layout params.
   */
  @NonNull
  public static WidgetMedicineReminderClassicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent is needed whenever attachToParent is true, since addView is then called on
   * it.
   */
  @NonNull
  public static WidgetMedicineReminderClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the inflated root, not the parent, comes back. The optional
    // addView below attaches it afterwards, and bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.widget_medicine_reminder_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Seven lookups run in field order, and a null one jumps to the throw. The casts of rootView to
   * LinearLayout throw ClassCastException if the layout root is another type.
   */
  @NonNull
  public static WidgetMedicineReminderClassicBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure path can name the missing view.
    int id;
    // A break leaves this block before the return, so the lines after it run only when a lookup
    // found nothing and id names it.
    missingId: {
      id = R.id.classic_action;
      TextView classicAction = ViewBindings.findChildViewById(rootView, id);
      if (classicAction == null) {
        break missingId;
      }

      id = R.id.classic_clock;
      LinearLayout classicClock = ViewBindings.findChildViewById(rootView, id);
      if (classicClock == null) {
        break missingId;
      }

      id = R.id.classic_count;
      TextView classicCount = ViewBindings.findChildViewById(rootView, id);
      if (classicCount == null) {
        break missingId;
      }

      id = R.id.classic_describe;
      TextView classicDescribe = ViewBindings.findChildViewById(rootView, id);
      if (classicDescribe == null) {
        break missingId;
      }

      id = R.id.classic_finish;
      TextView classicFinish = ViewBindings.findChildViewById(rootView, id);
      if (classicFinish == null) {
        break missingId;
      }

      id = R.id.classic_left;
      LinearLayout classicLeft = ViewBindings.findChildViewById(rootView, id);
      if (classicLeft == null) {
        break missingId;
      }

      id = R.id.classic_name;
      TextView classicName = ViewBindings.findChildViewById(rootView, id);
      if (classicName == null) {
        break missingId;
      }

      // classic_root is not searched for. The root itself is this view, so the cast reuses the
      // parameter instead.
      LinearLayout classicRoot = (LinearLayout) rootView;

      return new WidgetMedicineReminderClassicBinding((LinearLayout) rootView, classicAction,
          classicClock, classicCount, classicDescribe, classicFinish, classicLeft, classicName,
          classicRoot);
    }
    // Example: if classic_action and classic_clock resolve but classic_count does not, id is
    // R.id.classic_count and the message reports its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
