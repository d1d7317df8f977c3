/*
 * Typed handles to the views of the activity_camera layout: a back image, a capture button image,
 * an album LinearLayout and a CameraX PreviewView, under a LinearLayout root. inflate builds the
 * layout and passes its root to bind, which looks up each required child and throws if one is
 * absent. The constructor is private and called only from bind after every lookup succeeds, so
 * each instance holds four non-null views.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class ActivityCameraBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView imageCaptureButton;

  @NonNull
  public final LinearLayout openAlbum;

  @NonNull
  public final PreviewView previewView;

  /**
   * Private, so an instance can be built only by bind, after all four views have passed their null
   * checks.
   */
  private ActivityCameraBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull ImageView imageCaptureButton, @NonNull LinearLayout openAlbum,
      @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.back = back;
    this.imageCaptureButton = imageCaptureButton;
    this.openAlbum = openAlbum;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the root is created unattached, and its layout_ attributes
    // get no parent to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching and then added by hand. When attachToParent is true,
    // parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labeled block lets every missing view jump to the single throw below, with id still
    // holding the resource that was not found. Views are checked in the order back,
    // image_capture_button, open_album, previewView.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.image_capture_button;
      ImageView imageCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (imageCaptureButton == null) {
        break missingId;
      }

      id = R.id.open_album;
      LinearLayout openAlbum = ViewBindings.findChildViewById(rootView, id);
      if (openAlbum == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityCameraBinding((LinearLayout) rootView, back, imageCaptureButton, openAlbum,
          previewView);
    }
    // For example, if open_album is absent, back and image_capture_button are found first, id
    // stays R.id.open_album, and the message ends with that resource's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
