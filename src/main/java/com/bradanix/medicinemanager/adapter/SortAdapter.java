/*
 * Lists contacts grouped by first letter. Each row shows a letter header above the first contact
 * of its group, an avatar holding the name's first character, the name, the phone and a selected
 * or unselected mark. Headers come from getPositionForSection, which finds the first index whose
 * first letter matches ignoring case, so a header appears once per letter only when the list is
 * ordered by letter. A select-all flag overrides each contact's own selection when the mark is
 * drawn.
 */
package com.bradanix.medicinemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.webbean.ContactsBean;

import java.util.List;

public class SortAdapter extends BaseAdapter {

    /**
     * Holds only the holder from the most recent getView call; each row keeps its own holder in
     * its view tag.
     */
    private ViewHolder viewHolder;
    private boolean selectAll = false;
    private Context mContext;
    private List<ContactsBean> list;

    public SortAdapter(Context mContext, List<ContactsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }


    /**
     * Clears and refills the list passed to the constructor in place, so the caller's list changes
     * too; if filterDateList is that same list, the clear empties it first and the adapter ends up
     * empty.
     */
    public void updateView(List<ContactsBean> filterDateList) {
        list.clear();
        list.addAll(filterDateList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * is select all flag
     *
     * @param selectAll
     */
    public void setSelectAll(boolean selectAll) {
        // Does not refresh any views; the new flag shows on the next getView, for example after
        // notifyDataSetChanged or updateView.
        this.selectAll = selectAll;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ContactsBean mContent = list.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.contactlist_item, null);
            viewHolder.avatarTextView = view.findViewById(R.id.avatar);
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.catalog = view.findViewById(R.id.catalog);
            viewHolder.phone = view.findViewById(R.id.phone);
            viewHolder.selectImageView = view.findViewById(R.id.is_select);
            view.setTag(viewHolder);
        } else {
            System.out.println("position=" + position);
            viewHolder = (ViewHolder) view.getTag();
        }

        // For example, letters A, A, B give sections 0, 0, 2, so headers show only at positions 0
        // and 2.
        int section = getPositionForSection(list.get(position).getFirstLetter());
        if (position == section) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(mContent.getFirstLetter().toUpperCase());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        if (list.get(position).getCustomerName() != null) {
            String customerName = list.get(position).getCustomerName();
            // The avatar is the first character of the name, or blank when the name is empty,
            // which keeps substring from failing.
            viewHolder.avatarTextView.setText(customerName.isEmpty() ? "" : customerName.substring(0, 1));
            viewHolder.name.setText(customerName);
        } else {
            viewHolder.avatarTextView.setText("");
            viewHolder.name.setText("");
        }
        if (list.get(position).getCustomerPhone() != null) {
            viewHolder.phone.setText(list.get(position).getCustomerPhone());
        } else {
            viewHolder.phone.setText("");
        }

        //is select all
        if (selectAll) {
            viewHolder.selectImageView.setImageResource(R.mipmap.selected);

        } else {
            // Without select-all, each contact's own isSelect flag decides the mark.
            if (list.get(position).isSelect()) {
                viewHolder.selectImageView.setImageResource(R.mipmap.selected);
            } else {
                viewHolder.selectImageView.setImageResource(R.mipmap.unselected);
            }
        }
        return view;


    }

    /**
     * Returns -1 when no contact has the letter; section must not be null because equalsIgnoreCase
     * is called on it. The scan is linear, so drawing every row costs time that grows with the
     * square of the list size.
     */
    public int getPositionForSection(String section) {
        for (int i = 0; i < getCount(); i++) {
            if (section.equalsIgnoreCase(list.get(i).getFirstLetter())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    final static class ViewHolder {
        TextView catalog;
        TextView avatarTextView;
        TextView name;
        TextView phone;
        ImageView selectImageView;
    }
}
