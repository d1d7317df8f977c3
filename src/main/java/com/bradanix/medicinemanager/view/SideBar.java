package com.bradanix.medicinemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The A–Z index bar beside the contact list.
 */
public class SideBar extends View {
    /**
     * Inflation constructor only: the view can come from layout XML, but there is no
     * single-argument constructor.
     */
    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
