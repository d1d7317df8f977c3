/*
 * Binds the widget_noise_detection layout to eight typed child-view fields plus its root. Callers
 * either inflate, which creates the layout and calls bind, or call bind on an existing view. bind
 * resolves each id below the root in order, then constructs the binding with the root and the
 * found views. A missing id stops the process with a NullPointerException that gives its resource
 * name. The fields are fixed after construction.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetNoiseDetectionBinding implements ViewBinding {
  /**
   * The view bind received, cast to RelativeLayout, which getRoot returns. It is not the rootView
   * field.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout dBLayout;

  @NonNull
  public final TextView dBNum;

  @NonNull
  public final TextView hintText;

  /**
   * The descendant with id root_view, found under root; a different view from the one getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView startButton;

  @NonNull
  public final RelativeLayout startLayout;

  @NonNull
  public final TextView stopButton;

  @NonNull
  public final RelativeLayout stopLayout;

  /**
   * Only bind invokes this, after checking each found view is non-null.
   */
  private WidgetNoiseDetectionBinding(@NonNull RelativeLayout root, @NonNull LinearLayout dBLayout,
      @NonNull TextView dBNum, @NonNull TextView hintText, @NonNull RelativeLayout rootView,
      @NonNull TextView startButton, @NonNull RelativeLayout startLayout,
      @NonNull TextView stopButton, @NonNull RelativeLayout stopLayout) {
    this.root = root;
    this.dBLayout = dBLayout;
    this.dBNum = dBNum;
    this.hintText = hintText;
    this.rootView = rootView;
    this.startButton = startButton;
    this.startLayout = startLayout;
    this.stopButton = stopButton;
    this.stopLayout = stopLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates without a parent or attachment, so the root has no container layout params.
   */
  @NonNull
  public static WidgetNoiseDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true, parent must not be null, since addView is called on it.
   */
  @NonNull
  public static WidgetNoiseDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params, with attach false so the root itself is
    // returned. Attachment is done afterwards by addView, and bind receives the root either way.
    View root = inflater.inflate(R.layout.widget_noise_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the eight child ids in field order, stopping at the first that yields null. The cast
   * of rootView to RelativeLayout throws ClassCastException if the root is another type.
   */
  @NonNull
  public static WidgetNoiseDetectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so the failure path can name the missing view.
    int id;
    // Exiting this labelled block by break bypasses the return, so the code after it means a
    // lookup failed, with that lookup's id still in id.
    missingId: {
      id = R.id.dB_layout;
      LinearLayout dBLayout = ViewBindings.findChildViewById(rootView, id);
      if (dBLayout == null) {
        break missingId;
      }

      id = R.id.dB_num;
      TextView dBNum = ViewBindings.findChildViewById(rootView, id);
      if (dBNum == null) {
        break missingId;
      }

      id = R.id.hint_text;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.root_view;
      // Named rootView_ so this result does not shadow the rootView parameter being searched.
      RelativeLayout rootView_ = ViewBindings.findChildViewById(rootView, id);
      if (rootView_ == null) {
        break missingId;
      }

      id = R.id.start_button;
      TextView startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.start_layout;
      RelativeLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.stop_button;
      TextView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.stop_layout;
      RelativeLayout stopLayout = ViewBindings.findChildViewById(rootView, id);
      if (stopLayout == null) {
        break missingId;
      }

      // Reached only after all eight views were found. The parameter becomes root, and rootView_
      // fills the rootView field.
      return new WidgetNoiseDetectionBinding((RelativeLayout) rootView, dBLayout, dBNum, hintText,
          rootView_, startButton, startLayout, stopButton, stopLayout);
    }
    // Example: if dB_layout, dB_num and hint_text are found but root_view is not, id is
    // R.id.root_view and its resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
