/*
 * Typed handles to the eleven required views of the activity_contact layout under a RelativeLayout
 * root. These are a back image, a content RelativeLayout, a ListView and a Lottie loading
 * animation with its text, a SearchView, three selection TextViews, a SideBar and a title bar.
 * Both inflate overloads end in bind, which resolves every child by id and throws for the first
 * one absent. Because the constructor is reached only from bind after all checks pass, each
 * instance's fields are non-null and fixed for its lifetime.
 */
package com.bradanix.medicinemanager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.view.SideBar;

public final class ActivityContactBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ListView listView;

  /**
   * loading is a LottieAnimationView from the Lottie library, so that library must be on the
   * classpath for this binding to load.
   */
  @NonNull
  public final LottieAnimationView loading;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final TextView selectAll;

  @NonNull
  public final TextView selectNum;

  @NonNull
  public final TextView selectText;

  /**
   * sideBar has this app's SideBar type, so the view with id side_bar in the layout must be that
   * class or a subclass for the lookup's generic result to be assigned here.
   */
  @NonNull
  public final SideBar sideBar;

  @NonNull
  public final RelativeLayout titleBar;

  /**
   * Private, so instances come only from bind, after the eleven lookups have succeeded.
   */
  private ActivityContactBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull RelativeLayout content, @NonNull ListView listView,
      @NonNull LottieAnimationView loading, @NonNull TextView loadingText,
      @NonNull SearchView searchView, @NonNull TextView selectAll, @NonNull TextView selectNum,
      @NonNull TextView selectText, @NonNull SideBar sideBar, @NonNull RelativeLayout titleBar) {
    this.rootView = rootView;
    this.back = back;
    this.content = content;
    this.listView = listView;
    this.loading = loading;
    this.loadingText = loadingText;
    this.searchView = searchView;
    this.selectAll = selectAll;
    this.selectNum = selectNum;
    this.selectText = selectText;
    this.sideBar = sideBar;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, leaving the root detached for the caller to set as
    // content or add elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and added manually only when attachToParent is true, which
    // then requires a non-null parent, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContactBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A missing view breaks out of this block with id still set to that view's resource, so the
    // single throw after the block can report which one was absent. The lookups run in the order
    // back, content, listView, loading, loading_text, searchView, select_all, select_num,
    // select_text, side_bar, title_bar.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.content;
      RelativeLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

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

      // searchView is the AppCompat SearchView, so the layout must declare that class rather than
      // the framework SearchView for the typed lookup to match.
      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.select_all;
      TextView selectAll = ViewBindings.findChildViewById(rootView, id);
      if (selectAll == null) {
        break missingId;
      }

      id = R.id.select_num;
      TextView selectNum = ViewBindings.findChildViewById(rootView, id);
      if (selectNum == null) {
        break missingId;
      }

      id = R.id.select_text;
      TextView selectText = ViewBindings.findChildViewById(rootView, id);
      if (selectText == null) {
        break missingId;
      }

      // When several views are missing, only the first in lookup order is reported; for example,
      // if both side_bar and title_bar are absent, the message names side_bar.
      id = R.id.side_bar;
      SideBar sideBar = ViewBindings.findChildViewById(rootView, id);
      if (sideBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityContactBinding((RelativeLayout) rootView, back, content, listView, loading,
          loadingText, searchView, selectAll, selectNum, selectText, sideBar, titleBar);
    }
    // getResourceName gives the package:type/entry form, so a missing select_num yields a message
    // ending in id/select_num.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
