/*
 * Binds the item_added_medicine_reminder layout and exposes fifteen children: text views for name,
 * dose amount, dose time, a dose dot, clock count, added and pending labels and four theme
 * options, plus two status images and the LinearLayouts changeMedicine and rootView. inflate
 * builds the view and delegates to bind. bind resolves every child by id in a fixed order and
 * builds the binding only when all fifteen are present. The outer view is kept privately as root,
 * so callers reach it through getRoot.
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

public final class ItemAddedMedicineReminderBinding implements ViewBinding {
  /**
   * The outer view passed to bind, which is not the same object as the public rootView field.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView addedLabel;

  @NonNull
  public final LinearLayout changeMedicine;

  @NonNull
  public final TextView clockCountText;

  @NonNull
  public final TextView doseAmount;

  @NonNull
  public final TextView doseDot1;

  @NonNull
  public final TextView doseTime;

  @NonNull
  public final TextView medicateName;

  @NonNull
  public final TextView pendingLabel;

  /**
   * Despite its name, this is the descendant with id root_view found inside the outer view, not
   * the view returned by getRoot.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView statusCheck;

  @NonNull
  public final ImageView statusRing;

  @NonNull
  public final TextView themeBeige;

  @NonNull
  public final TextView themeBlue;

  @NonNull
  public final TextView themeClassic;

  @NonNull
  public final TextView themeGreen;

  /**
   * Many neighbouring parameters share the TextView type, so the argument order in bind must match
   * this list exactly. A swap would still compile and would silently cross the fields.
   */
  private ItemAddedMedicineReminderBinding(@NonNull LinearLayout root, @NonNull TextView addedLabel,
      @NonNull LinearLayout changeMedicine, @NonNull TextView clockCountText,
      @NonNull TextView doseAmount, @NonNull TextView doseDot1, @NonNull TextView doseTime,
      @NonNull TextView medicateName, @NonNull TextView pendingLabel,
      @NonNull LinearLayout rootView, @NonNull ImageView statusCheck,
      @NonNull ImageView statusRing, @NonNull TextView themeBeige, @NonNull TextView themeBlue,
      @NonNull TextView themeClassic, @NonNull TextView themeGreen) {
    this.root = root;
    this.addedLabel = addedLabel;
    this.changeMedicine = changeMedicine;
    this.clockCountText = clockCountText;
    this.doseAmount = doseAmount;
    this.doseDot1 = doseDot1;
    this.doseTime = doseTime;
    this.medicateName = medicateName;
    this.pendingLabel = pendingLabel;
    this.rootView = rootView;
    this.statusCheck = statusCheck;
    this.statusRing = statusRing;
    this.themeBeige = themeBeige;
    this.themeBlue = themeBlue;
    this.themeClassic = themeClassic;
    this.themeGreen = themeGreen;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ItemAddedMedicineReminderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddedMedicineReminderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. A non-null parent only supplies layout params,
    // and attachment happens in the addView below.
    View root = inflater.inflate(R.layout.item_added_medicine_reminder, parent, false);
    // attachToParent true with a null parent reaches addView on null, so callers that pass true
    // must also pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddedMedicineReminderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Fifteen lookups run in declaration order, and the first null breaks to the throw with id
    // still set to that view. Later missing views therefore go unreported until the first one is
    // present.
    missingId: {
      id = R.id.added_label;
      TextView addedLabel = ViewBindings.findChildViewById(rootView, id);
      if (addedLabel == null) {
        break missingId;
      }

      id = R.id.change_medicine;
      LinearLayout changeMedicine = ViewBindings.findChildViewById(rootView, id);
      if (changeMedicine == null) {
        break missingId;
      }

      id = R.id.clock_count_text;
      TextView clockCountText = ViewBindings.findChildViewById(rootView, id);
      if (clockCountText == null) {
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

      // The found view is named rootView_ because rootView already names the method's argument.
      // This descendant becomes the public rootView field.
      id = R.id.root_view;
      LinearLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.status_check;
      ImageView statusCheck = ViewBindings.findChildViewById(rootView, id);
      if (statusCheck == null) {
        break missingId;
      }

      id = R.id.status_ring;
      ImageView statusRing = ViewBindings.findChildViewById(rootView, id);
      if (statusRing == null) {
        break missingId;
      }

      id = R.id.theme_beige;
      TextView themeBeige = ViewBindings.findChildViewById(rootView, id);
      if (themeBeige == null) {
        break missingId;
      }

      id = R.id.theme_blue;
      TextView themeBlue = ViewBindings.findChildViewById(rootView, id);
      if (themeBlue == null) {
        break missingId;
      }

      id = R.id.theme_classic;
      TextView themeClassic = ViewBindings.findChildViewById(rootView, id);
      if (themeClassic == null) {
        break missingId;
      }

      id = R.id.theme_green;
      TextView themeGreen = ViewBindings.findChildViewById(rootView, id);
      if (themeGreen == null) {
        break missingId;
      }

      // The argument rootView here is the outer view, cast to LinearLayout for the private root
      // field, while rootView_ is the inner one. An outer view that is not a LinearLayout throws
      // ClassCastException.
      return new ItemAddedMedicineReminderBinding((LinearLayout) rootView, addedLabel,
          changeMedicine, clockCountText, doseAmount, doseDot1, doseTime, medicateName, pendingLabel,
          rootView_, statusCheck, statusRing, themeBeige, themeBlue, themeClassic, themeGreen);
    }
    // A missing theme_green, for instance, produces a message ending in id/theme_green.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
