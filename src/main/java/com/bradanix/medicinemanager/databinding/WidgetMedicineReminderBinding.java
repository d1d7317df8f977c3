/*
 * Binds the widget_medicine_reminder layout to fourteen typed view fields. The inflate overloads
 * create the layout and delegate to bind, which searches below the root for each id in turn. On
 * success, bind passes the root and all fourteen views to the private constructor. The first id
 * that cannot be found aborts binding with a NullPointerException carrying that id's resource
 * name. The result holds only these references and never changes them after construction.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetMedicineReminderBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to FrameLayout; getRoot returns it.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final ImageView cardFill;

  @NonNull
  public final TextView clockCountText;

  @NonNull
  public final LinearLayout clockLayout;

  @NonNull
  public final TextView doseAmount;

  @NonNull
  public final TextView doseDot1;

  @NonNull
  public final TextView doseTime;

  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final TextView medicateName;

  @NonNull
  public final TextView pendingLabel;

  @NonNull
  public final FrameLayout rightLayout;

  /**
   * The descendant with id root_view, a LinearLayout found under root. It is a separate view from
   * the FrameLayout that getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView statusCheck;

  @NonNull
  public final FrameLayout statusIcon;

  @NonNull
  public final ImageView statusRing;

  /**
   * Called only from bind once all fourteen views were found, so no argument is null.
   */
  private WidgetMedicineReminderBinding(@NonNull FrameLayout root, @NonNull ImageView cardFill,
      @NonNull TextView clockCountText, @NonNull LinearLayout clockLayout,
      @NonNull TextView doseAmount, @NonNull TextView doseDot1, @NonNull TextView doseTime,
      @NonNull LinearLayout leftLayout, @NonNull TextView medicateName,
      @NonNull TextView pendingLabel, @NonNull FrameLayout rightLayout,
      @NonNull LinearLayout rootView, @NonNull ImageView statusCheck,
      @NonNull FrameLayout statusIcon, @NonNull ImageView statusRing) {
    this.root = root;
    this.cardFill = cardFill;
    this.clockCountText = clockCountText;
    this.clockLayout = clockLayout;
    this.doseAmount = doseAmount;
    this.doseDot1 = doseDot1;
    this.doseTime = doseTime;
    this.leftLayout = leftLayout;
    this.medicateName = medicateName;
    this.pendingLabel = pendingLabel;
    this.rightLayout = rightLayout;
    this.rootView = rootView;
    this.statusCheck = statusCheck;
    this.statusIcon = statusIcon;
    this.statusRing = statusRing;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * Inflates detached and without a parent, so the root carries no parent-derived layout params.
   */
  @NonNull
  public static WidgetMedicineReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, parent.addView throws, so a parent is required
   * in that case.
   */
  @NonNull
  public static WidgetMedicineReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here so the returned view is the layout's own root. When asked, the root
    // is attached afterwards by addView, which lets bind search the right view.
    View root = inflater.inflate(R.layout.widget_medicine_reminder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is looked up in the same order as the fields, and a null result jumps straight to
   * the throw. If rootView is not a FrameLayout, the cast in the return throws ClassCastException
   * instead.
   */
  @NonNull
  public static WidgetMedicineReminderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure path can name the missing view.
    int id;
    // Leaving this block by break means the return was never reached, so code after it runs only
    // on a failed lookup.
    missingId: {
      id = R.id.card_fill;
      ImageView cardFill = ViewBindings.findChildViewById(rootView, id);
      if (cardFill == null) {
        break missingId;
      }

      id = R.id.clock_count_text;
      TextView clockCountText = ViewBindings.findChildViewById(rootView, id);
      if (clockCountText == null) {
        break missingId;
      }

      id = R.id.clock_layout;
      LinearLayout clockLayout = ViewBindings.findChildViewById(rootView, id);
      if (clockLayout == null) {
        break missingId;
      }

      id = R.id.dose_amount;
      TextView doseAmount = ViewBindings.findChildViewById(rootView, id);
      if (doseAmount == null) {
        break missingId;
      }

      id = R.id.dose_dot_1;
      TextView doseDot1 = ViewBindings.findChildViewById(rootView, id);
      if (doseDot1 == null) {
        break missingId;
      }

      id = R.id.dose_time;
      TextView doseTime = ViewBindings.findChildViewById(rootView, id);
      if (doseTime == null) {
        break missingId;
      }

      id = R.id.left_layout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.medicate_name;
      TextView medicateName = ViewBindings.findChildViewById(rootView, id);
      if (medicateName == null) {
        break missingId;
      }

      id = R.id.pending_label;
      TextView pendingLabel = ViewBindings.findChildViewById(rootView, id);
      if (pendingLabel == null) {
        break missingId;
      }

      id = R.id.right_layout;
      FrameLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.root_view;
      // Named rootView_ so the result does not hide the rootView parameter that the remaining
      // lookups still search.
      LinearLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.status_check;
      ImageView statusCheck = ViewBindings.findChildViewById(rootView, id);
      if (statusCheck == null) {
        break missingId;
      }

      id = R.id.status_icon;
      FrameLayout statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_ring;
      ImageView statusRing = ViewBindings.findChildViewById(rootView, id);
      if (statusRing == null) {
        break missingId;
      }

      // All fourteen lookups succeeded here. The parameter is stored as root, and rootView_
      // becomes the public rootView field.
      return new WidgetMedicineReminderBinding((FrameLayout) rootView, cardFill, clockCountText,
          clockLayout, doseAmount, doseDot1, doseTime, leftLayout, medicateName, pendingLabel,
          rightLayout, rootView_, statusCheck, statusIcon, statusRing);
    }
    // Example: if card_fill through dose_time are found but left_layout is missing, id equals
    // R.id.left_layout and the exception names that resource. Later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
