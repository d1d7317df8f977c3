/*
 * Looks up the root and six child views of the main layout once and keeps them as fields, so
 * callers reach the web view, loading animation, error layout and buttons without searching the
 * tree. inflate builds the layout and hands it to bind. bind finds each child by id and either
 * returns a complete binding or throws, naming the first id it could not find.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bradanix.medicinemanager.R;

/**
 * Holds the views of activity_main; each field is checked for null in bind and is never null
 * after that.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's root, cast from the inflated view, so the layout's root element must be a
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LottieAnimationView loading;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final LinearLayout receivedErrorLayout;

  @NonNull
  public final TextView reload;

  @NonNull
  public final ImageView start;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull RelativeLayout rootView,
      @NonNull LottieAnimationView loading, @NonNull TextView loadingText,
      @NonNull LinearLayout receivedErrorLayout, @NonNull TextView reload,
      @NonNull ImageView start, @NonNull WebView webView) {
    this.rootView = rootView;
    this.loading = loading;
    this.loadingText = loadingText;
    this.receivedErrorLayout = receivedErrorLayout;
    this.reload = reload;
    this.start = start;
    this.webView = webView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root afterwards, so bind sees the same tree either
    // way. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // Labelled block: each failed lookup breaks out with id still holding the missing view's id,
    // and the code after the block turns that id into an error.
    missingId: {
      id = R.id.loading;
      LottieAnimationView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.received_error_layout;
      LinearLayout receivedErrorLayout = ViewBindings.findChildViewById(rootView, id);
      if (receivedErrorLayout == null) {
        break missingId;
      }

      id = R.id.reload;
      TextView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = R.id.start;
      ImageView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // Reached only when all six lookups found their view.
      return new ActivityMainBinding((RelativeLayout) rootView, loading, loadingText,
          receivedErrorLayout, reload, start, webView);
    }
    // The resource name of the first missing id, e.g. com.bradanix.medicinemanager:id/web_view,
    // goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
