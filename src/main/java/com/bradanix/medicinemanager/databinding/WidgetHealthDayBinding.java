/*
 * Binds the widget_health_day layout to typed fields for three text views, a refresh image, the
 * root_view container and a title. inflate builds the tree from that layout without attaching it,
 * optionally adds it to a parent, and then hands it to bind. bind resolves six ids in a fixed
 * order. It returns a binding only when all six are found, and otherwise throws with the name of
 * the first missing id. Fields are final and set once in the private constructor, so callers
 * cannot change which views the binding points at.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bradanix.medicinemanager.R;

public final class WidgetHealthDayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView healthDay;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView titleText;

  private WidgetHealthDayBinding(@NonNull RelativeLayout rootView_, @NonNull TextView contentText,
      @NonNull TextView dateText, @NonNull TextView healthDay, @NonNull ImageView refreshButton,
      @NonNull RelativeLayout rootView, @NonNull TextView titleText) {
    this.rootView_ = rootView_;
    this.contentText = contentText;
    this.dateText = dateText;
    this.healthDay = healthDay;
    this.refreshButton = refreshButton;
    this.rootView = rootView;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static WidgetHealthDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetHealthDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the returned view the layout root rather than the parent. It also
    // lets inflate call bind on exactly that root.
    View root = inflater.inflate(R.layout.widget_health_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetHealthDayBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    // The id variable is updated before each lookup, so it names the view that failed when a break
    // leaves the block.
    missingId: {
      id = R.id.content_text;
      TextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.health_day;
      TextView healthDay = ViewBindings.findChildViewById(rootView, id);
      if (healthDay == null) {
        break missingId;
      }

      // refresh_button must be an ImageView. findChildViewById returns its generic type, so a
      // different view class under this id fails at this assignment.
      id = R.id.refresh_button;
      ImageView refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.root_view;
      RelativeLayout rootViewChild = ViewBindings.findChildViewById(rootView, id);
      if (rootViewChild == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Four of them are TextViews, so
      // swapping two would still compile but wire fields to the wrong views.
      return new WidgetHealthDayBinding((RelativeLayout) rootView, contentText, dateText,
          healthDay, refreshButton, rootViewChild, titleText);
    }
    // getResourceName gives the full resource name, in the form package:id/entry, which is what
    // the exception message shows.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
