/*
 * Fills a ListView with one row per reminder that shows only its medicine name, reusing a
 * passed-in row view instead of inflating a new one. The list can be replaced from any thread
 * through changeData.
 */
package com.bradanix.medicinemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;

import java.util.List;

public class MedicateAdapter extends BaseAdapter {
    private Context context;
    private List<ReminderDataBean> list;

    public MedicateAdapter(Context context, List<ReminderDataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The list must not be null, whether it comes from the constructor or from changeData.
        return list.size();
    }

    @Override
    public ReminderDataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable across changeData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with attachToRoot false so the ListView adds the row itself; later calls
            // reuse convertView and only rebind the name.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_remind_item, parent, false);
        }
        ReminderDataBean data = getItem(position);
        TextView medicateName = convertView.findViewById(R.id.medicate_name);
        medicateName.setText(data.getMedicineName());
        return convertView;
    }

    /**
     * The list is swapped and the refresh notified together on the main looper, so this can be
     * called from any thread; getCount changes only with the notification.
     */
    public void changeData(List<ReminderDataBean> list) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MedicateAdapter.this.list = list;
                notifyDataSetChanged();
            }
        });
    }
}
