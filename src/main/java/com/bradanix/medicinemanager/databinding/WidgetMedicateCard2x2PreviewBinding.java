/*
 * Holds typed references to the views of the widget_medicate_card_2x2_preview layout, so callers
 * can set text and images without repeating id lookups. Either inflate overload inflates the
 * layout and hands its root to bind. bind can also be called directly on a view that already holds
 * this layout. It looks up each required child id in a fixed order and passes the results to the
 * private constructor. The binding's fields are final once it is built, and getRoot returns the
 * LinearLayout that was passed to bind.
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

/**
 * The numbered views actual, icon, meta and name, and the row, info and status containers, follow
 * the _1, _2 and _3 suffixes of the ids that bind looks up.
 */
public final class WidgetMedicateCard2x2PreviewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is the same object as the public rootView
   * field, because bind passes the root view for both.
   */
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final TextView actual1;

  @NonNull
  public final TextView actual2;

  @NonNull
  public final TextView actual3;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ImageView divider1;

  @NonNull
  public final ImageView divider2;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final LinearLayout info1;

  @NonNull
  public final LinearLayout info2;

  @NonNull
  public final LinearLayout info3;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView meta1;

  @NonNull
  public final TextView meta2;

  @NonNull
  public final TextView meta3;

  @NonNull
  public final TextView name1;

  @NonNull
  public final TextView name2;

  @NonNull
  public final TextView name3;

  @NonNull
  public final TextView pendingText;

  /**
   * This field is not found by id. bind fills it with the root view cast to LinearLayout, so it is
   * the object getRoot returns.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout row1;

  @NonNull
  public final LinearLayout row2;

  @NonNull
  public final LinearLayout row3;

  @NonNull
  public final LinearLayout status1;

  @NonNull
  public final LinearLayout status2;

  @NonNull
  public final LinearLayout status3;

  @NonNull
  public final TextView weekText;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null here. Arguments
   * follow alphabetical order of their ids, with the root first.
   */
  private WidgetMedicateCard2x2PreviewBinding(@NonNull LinearLayout rootView_,
      @NonNull TextView actual1, @NonNull TextView actual2, @NonNull TextView actual3,
      @NonNull TextView dateText, @NonNull ImageView divider1, @NonNull ImageView divider2,
      @NonNull TextView emptyText, @NonNull LinearLayout header, @NonNull ImageView icon1,
      @NonNull ImageView icon2, @NonNull ImageView icon3, @NonNull LinearLayout info1,
      @NonNull LinearLayout info2, @NonNull LinearLayout info3, @NonNull ImageView logo,
      @NonNull TextView meta1, @NonNull TextView meta2, @NonNull TextView meta3,
      @NonNull TextView name1, @NonNull TextView name2, @NonNull TextView name3,
      @NonNull TextView pendingText, @NonNull LinearLayout rootView, @NonNull LinearLayout row1,
      @NonNull LinearLayout row2, @NonNull LinearLayout row3, @NonNull LinearLayout status1,
      @NonNull LinearLayout status2, @NonNull LinearLayout status3, @NonNull TextView weekText) {
    this.rootView_ = rootView_;
    this.actual1 = actual1;
    this.actual2 = actual2;
    this.actual3 = actual3;
    this.dateText = dateText;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.emptyText = emptyText;
    this.header = header;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.info1 = info1;
    this.info2 = info2;
    this.info3 = info3;
    this.logo = logo;
    this.meta1 = meta1;
    this.meta2 = meta2;
    this.meta3 = meta3;
    this.name1 = name1;
    this.name2 = name2;
    this.name3 = name3;
    this.pendingText = pendingText;
    this.rootView = rootView;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.status1 = status1;
    this.status2 = status2;
    this.status3 = status3;
    this.weekText = weekText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  /**
   * Inflates with no parent and leaves the root detached from any container.
   */
  @NonNull
  public static WidgetMedicateCard2x2PreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because parent.addView is called on it
   * directly.
   */
  @NonNull
  public static WidgetMedicateCard2x2PreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams for
    // that parent type without adding the view. Attaching is done separately below, so bind
    // receives the layout root and not the parent.
    View root = inflater.inflate(R.layout.widget_medicate_card_2x2_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind throws if the inflated layout lacks any required id, so a layout edit that drops or
    // renames one fails here at runtime.
    return bind(root);
  }

  /**
   * Each id is searched among the children of rootView with ViewBindings.findChildViewById. The
   * first id not found ends the lookup, and no partial binding is ever returned.
   */
  @NonNull
  public static WidgetMedicateCard2x2PreviewBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed.
    int id;
    // Any break out of this block means a view was missing. The only normal exit is the return at
    // its end.
    missingId: {
      id = R.id.actual_1;
      // The result is cast to TextView at this assignment, so a view of another type carrying this
      // id fails with ClassCastException here, not with the missing-id exception.
      TextView actual1 = ViewBindings.findChildViewById(rootView, id);
      if (actual1 == null) {
        break missingId;
      }

      id = R.id.actual_2;
      TextView actual2 = ViewBindings.findChildViewById(rootView, id);
      if (actual2 == null) {
        break missingId;
      }

      id = R.id.actual_3;
      TextView actual3 = ViewBindings.findChildViewById(rootView, id);
      if (actual3 == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.divider_1;
      ImageView divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider_2;
      ImageView divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.empty_text;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.icon_1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon_3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.info_1;
      LinearLayout info1 = ViewBindings.findChildViewById(rootView, id);
      if (info1 == null) {
        break missingId;
      }

      id = R.id.info_2;
      LinearLayout info2 = ViewBindings.findChildViewById(rootView, id);
      if (info2 == null) {
        break missingId;
      }

      id = R.id.info_3;
      LinearLayout info3 = ViewBindings.findChildViewById(rootView, id);
      if (info3 == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.meta_1;
      TextView meta1 = ViewBindings.findChildViewById(rootView, id);
      if (meta1 == null) {
        break missingId;
      }

      id = R.id.meta_2;
      TextView meta2 = ViewBindings.findChildViewById(rootView, id);
      if (meta2 == null) {
        break missingId;
      }

      id = R.id.meta_3;
      TextView meta3 = ViewBindings.findChildViewById(rootView, id);
      if (meta3 == null) {
        break missingId;
      }

      id = R.id.name_1;
      TextView name1 = ViewBindings.findChildViewById(rootView, id);
      if (name1 == null) {
        break missingId;
      }

      id = R.id.name_2;
      TextView name2 = ViewBindings.findChildViewById(rootView, id);
      if (name2 == null) {
        break missingId;
      }

      id = R.id.name_3;
      TextView name3 = ViewBindings.findChildViewById(rootView, id);
      if (name3 == null) {
        break missingId;
      }

      id = R.id.pending_text;
      TextView pendingText = ViewBindings.findChildViewById(rootView, id);
      if (pendingText == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a LinearLayout throws
      // ClassCastException. This runs only once the lookups before it have succeeded.
      LinearLayout rootView_ = (LinearLayout) rootView;

      id = R.id.row_1;
      LinearLayout row1 = ViewBindings.findChildViewById(rootView, id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.row_2;
      LinearLayout row2 = ViewBindings.findChildViewById(rootView, id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.row_3;
      LinearLayout row3 = ViewBindings.findChildViewById(rootView, id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.status_1;
      LinearLayout status1 = ViewBindings.findChildViewById(rootView, id);
      if (status1 == null) {
        break missingId;
      }

      id = R.id.status_2;
      LinearLayout status2 = ViewBindings.findChildViewById(rootView, id);
      if (status2 == null) {
        break missingId;
      }

      id = R.id.status_3;
      LinearLayout status3 = ViewBindings.findChildViewById(rootView, id);
      if (status3 == null) {
        break missingId;
      }

      id = R.id.week_text;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // The root goes in twice: as the private root returned by getRoot, and through the local
      // rootView_ as the public rootView field.
      return new WidgetMedicateCard2x2PreviewBinding((LinearLayout) rootView, actual1, actual2,
          actual3, dateText, divider1, divider2, emptyText, header, icon1, icon2, icon3, info1,
          info2, info3, logo, meta1, meta2, meta3, name1, name2, name3, pendingText, rootView_, row1,
          row2, row3, status1, status2, status3, weekText);
    }
    // Turns the failed id into its full resource name. For example, if row_2 were absent, the
    // lookups through row_1 succeed, id holds R.id.row_2, and the name ends in id/row_2.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view, so a layout mismatch shows up at bind time instead of as
    // a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
