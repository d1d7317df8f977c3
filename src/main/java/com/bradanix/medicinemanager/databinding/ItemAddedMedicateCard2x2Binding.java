/*
 * Binds the item_added_medicate_card_2x2 layout: a header LinearLayout, a previewCard
 * LinearLayout, a status icon, and added and pending labels under a LinearLayout root. inflate
 * builds the view and delegates to bind. bind resolves all five children by id and throws, naming
 * the first absent one. The binding keeps no state beyond these final references, so each instance
 * corresponds to one inflated view.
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

public final class ItemAddedMedicateCard2x2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addedLabel;

  /**
   * header and previewCard are nested containers, not the view returned by getRoot, because bind
   * only searches below the root.
   */
  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TextView pendingText;

  @NonNull
  public final LinearLayout previewCard;

  @NonNull
  public final ImageView statusIcon;

  private ItemAddedMedicateCard2x2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView addedLabel, @NonNull LinearLayout header, @NonNull TextView pendingText,
      @NonNull LinearLayout previewCard, @NonNull ImageView statusIcon) {
    this.rootView = rootView;
    this.addedLabel = addedLabel;
    this.header = header;
    this.pendingText = pendingText;
    this.previewCard = previewCard;
    this.statusIcon = statusIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddedMedicateCard2x2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddedMedicateCard2x2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent argument, when present, supplies layout params, and attachment is done by the
    // addView below only when requested.
    View root = inflater.inflate(R.layout.item_added_medicate_card_2x2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddedMedicateCard2x2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The order is added_label, header, pending_text, preview_card, status_icon, so with both
    // header and status_icon absent the message names header.
    missingId: {
      id = R.id.added_label;
      TextView addedLabel = ViewBindings.findChildViewById(rootView, id);
      if (addedLabel == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pending_text;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      id = R.id.preview_card;
      LinearLayout previewCard = ViewBindings.findChildViewById(rootView, id);
      if (previewCard == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if the layout's top element is not a
      // LinearLayout.
      return new ItemAddedMedicateCard2x2Binding((LinearLayout) rootView, addedLabel, header,
          pendingText, previewCard, statusIcon);
    }
    // getResourceName gives the id's full resource name, which ends in id/preview_card when that
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
