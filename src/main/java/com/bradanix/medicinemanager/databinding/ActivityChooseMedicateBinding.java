/*
 * Typed handles to the eleven required views of the activity_choose_medicate layout under a
 * LinearLayout root: a back button, empty hint and entry button, a RecyclerView list, four style
 * TextViews, a style panel, a style preview FrameLayout and a top RelativeLayout. inflate creates
 * the layout and passes its root to bind. bind looks up each child by id and either builds the
 * binding or throws naming the first one missing. A constructed instance therefore always holds
 * non-null references, and the fields are final, so they keep pointing to the same views for the
 * binding's life.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class ActivityChooseMedicateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView emptyHint;

  @NonNull
  public final TextView entryButton;

  @NonNull
  public final RecyclerView listView;

  /**
   * The four style fields, beige, blue, classic and green, are separate TextViews, each found by
   * its own id, so removing any one from the layout makes bind fail.
   */
  @NonNull
  public final TextView styleBeige;

  @NonNull
  public final TextView styleBlue;

  @NonNull
  public final TextView styleClassic;

  @NonNull
  public final TextView styleGreen;

  @NonNull
  public final LinearLayout stylePanel;

  @NonNull
  public final FrameLayout stylePreview;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after all eleven
   * lookups succeed. The argument order must match the order of the fields.
   */
  private ActivityChooseMedicateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backButton, @NonNull TextView emptyHint, @NonNull TextView entryButton,
      @NonNull RecyclerView listView, @NonNull TextView styleBeige, @NonNull TextView styleBlue,
      @NonNull TextView styleClassic, @NonNull TextView styleGreen,
      @NonNull LinearLayout stylePanel, @NonNull FrameLayout stylePreview,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.emptyHint = emptyHint;
    this.entryButton = entryButton;
    this.listView = listView;
    this.styleBeige = styleBeige;
    this.styleBlue = styleBlue;
    this.styleClassic = styleClassic;
    this.styleGreen = styleGreen;
    this.stylePanel = stylePanel;
    this.stylePreview = stylePreview;
    this.topLayout = topLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseMedicateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the inflated root is not attached to anything and the
    // caller must place getRoot() into a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseMedicateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, then added manually only when asked, so bind
    // always runs on the standalone root. A true attachToParent with a null parent throws
    // NullPointerException from addView.
    View root = inflater.inflate(R.layout.activity_choose_medicate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseMedicateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id before searching, so when a view is missing, the break leaves id naming
    // exactly that view. The lookups run in the order back_button, empty_hint, entry_button,
    // listView, style_beige, style_blue, style_classic, style_green, style_panel, style_preview,
    // topLayout.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.empty_hint;
      TextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      id = R.id.entry_button;
      TextView entryButton = ViewBindings.findChildViewById(rootView, id);
      if (entryButton == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // If two style views are both missing, only the earlier one, style_beige before style_blue
      // and so on, is named in the exception, because the first break skips the remaining checks.
      id = R.id.style_beige;
      TextView styleBeige = ViewBindings.findChildViewById(rootView, id);
      if (styleBeige == null) {
        break missingId;
      }

      id = R.id.style_blue;
      TextView styleBlue = ViewBindings.findChildViewById(rootView, id);
      if (styleBlue == null) {
        break missingId;
      }

      id = R.id.style_classic;
      TextView styleClassic = ViewBindings.findChildViewById(rootView, id);
      if (styleClassic == null) {
        break missingId;
      }

      id = R.id.style_green;
      TextView styleGreen = ViewBindings.findChildViewById(rootView, id);
      if (styleGreen == null) {
        break missingId;
      }

      id = R.id.style_panel;
      LinearLayout stylePanel = ViewBindings.findChildViewById(rootView, id);
      if (stylePanel == null) {
        break missingId;
      }

      id = R.id.style_preview;
      FrameLayout stylePreview = ViewBindings.findChildViewById(rootView, id);
      if (stylePreview == null) {
        break missingId;
      }

      // topLayout is the last check, so reaching the return below means all eleven views were
      // found.
      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The cast requires the root of activity_choose_medicate to be a LinearLayout; a different
      // root type throws ClassCastException instead of the missing-view error.
      return new ActivityChooseMedicateBinding((LinearLayout) rootView, backButton, emptyHint,
          entryButton, listView, styleBeige, styleBlue, styleClassic, styleGreen, stylePanel,
          stylePreview, topLayout);
    }
    // getResourceName returns the full package:type/entry name, so a missing empty_hint, for
    // example, yields a message ending in the app package followed by id/empty_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
