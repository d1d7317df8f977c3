/*
 * Shows reminders as a single-choice RecyclerView list in which each row has an image, the
 * medicine name, a dose line and a checkbox marking the chosen row. The choice is held as a list
 * index in selectedItemPosition. It is set either from outside by reminder id, or by a row tap
 * that also passes the row's bean to the click callback and rebinds every row. Row images are
 * resolved in order: a bundled mipmap named after the image address, then a cached file in
 * internal storage, then a download that rounds the corners, caches the result and posts it to the
 * row.
 */
package com.bradanix.medicinemanager.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.AsyncCallback;
import com.bradanix.medicinemanager.interfaces.ImageCallBack;
import com.bradanix.medicinemanager.util.ImageUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;
import com.bradanix.medicinemanager.widget.uitls.WidgetCardNameUtil;

import java.util.List;

public class ChooseMedicateAdapter extends RecyclerView.Adapter<ChooseMedicateAdapter.ViewHolder> {

    public Context context;
    public List<ReminderDataBean> list;
    /**
     * Index into list of the checked row, where -1 means no row is checked; it is also left at -1
     * when an id lookup finds no match.
     */
    public int selectedItemPosition = -1;
    public boolean isChoose;
    /**
     * Passed through WidgetCardNameUtil.getCardName on every image download request.
     */
    public String widgetName;
    /**
     * Must be set through setClickCallback before any row is tapped, because the row click handler
     * calls it directly.
     */
    public AsyncCallback<ReminderDataBean> callback;


    public ChooseMedicateAdapter(Context context, List<ReminderDataBean> list, String widgetName) {
        this.context = context;
        this.list = list;
        this.widgetName = widgetName;
    }

    public void setClickCallback(AsyncCallback<ReminderDataBean> callback) {
        this.callback = callback;
    }

    /**
     * Swaps the list reference without copying it and leaves selectedItemPosition as an index, so
     * after the swap the selection can point at a different reminder unless
     * setSelectedByReminderId is called again.
     */
    public void updateData(List<ReminderDataBean> newData) {
        this.list = newData;
        notifyDataSetChanged();
    }

    /**
     * Stores the index of the first bean whose id equals reminderId; for example ids [7, 9, 9]
     * with reminderId 9 give position 1. A null or empty list resets the selection and returns
     * early without a refresh.
     */
    public void setSelectedByReminderId(int reminderId) {
        if (list == null || list.isEmpty()) {
            selectedItemPosition = -1;
            return;
        }

        selectedItemPosition = -1;
        for (int i = 0; i < list.size(); i++) {
            ReminderDataBean bean = list.get(i);
            if (bean != null && bean.getId() == reminderId) {
                selectedItemPosition = i;
                break;
            }
        }

        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.dialog_medicate_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ReminderDataBean dataBean = list.get(position);
        String imgUrl = dataBean.getImage();
        // 复用的行先换回布局的默认图，并记下本行的图片地址
        holder.medicateImage.setImageResource(R.mipmap.medicine_1);
        holder.medicateImage.setTag(imgUrl);
        if (imgUrl != null) {
            // Turns the address into a resource name, for example "medicine_2.png" becomes
            // "medicine_2"; getIdentifier returns 0 when no mipmap has that name, which sends the
            // row on to the file cache.
            String imgId = imgUrl.replace(".png", "");
            int appIcon = context.getResources().getIdentifier(imgId, "mipmap", context.getPackageName());
            if (appIcon != 0) {
                holder.medicateImage.setImageResource(appIcon);
            } else {
                // 用图片地址生成本地缓存文件名
                String fileName = imgUrl.replace("/", "_");
                // A slash-free name keeps the cache to a single file, for example address a/b.png
                // maps to a_b.png; a hit here skips the network entirely.
                Bitmap bitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(context.getApplicationContext(), fileName);
                if (bitmap != null) {
                    holder.medicateImage.setImageBitmap(bitmap);
                } else {
                    // The download callback may arrive after this holder has been recycled for
                    // another row, so the bitmap is set only if the row still shows this address.
                    WidgetHttpUtil.getImage(imgUrl, (success, bmp) -> {
                        if (success && (bmp != null)) {
                            // Rounded with a 12f radius before saving, so later binds that hit the
                            // file cache get the same rounded image.
                            Bitmap modifyBitmap = ImageUtil.getRoundedCornerBitmap(context.getApplicationContext(), bmp, 12f);
                            // 保存到本地
                            StorageBitmapUtil.saveBitmapToInternalStorage(context.getApplicationContext(), modifyBitmap, fileName);
                            // The view update is posted to the view's own queue rather than made
                            // directly from the download callback.
                            holder.medicateImage.post(() -> {
                                if (imgUrl.equals(holder.medicateImage.getTag())) {
                                    holder.medicateImage.setImageBitmap(modifyBitmap);
                                }
                            });
                        }
                    }, WidgetCardNameUtil.getCardName(widgetName));
                }
            }
        }
        holder.nameTextView.setText(dataBean.getMedicineName());
        // Doses per day is the count of ';'-separated entries in takeTime, for example
        // "08:00;12:00;18:00" gives 3, and dose 1 with its unit appended completes the text; a
        // trailing ';' adds no entry, and takeTime must not be null.
        int frequency = dataBean.getTakeTime().split(";").length;
        String describe = "一日" + frequency + "次" + " 一次" + dataBean.getDose() + dataBean.getUnit();
        holder.describeTextView.setText(describe);
        // The check state comes only from selectedItemPosition, so a recycled row never keeps the
        // previous row's checkmark or background.
        holder.checkBox.setChecked(position == selectedItemPosition);
        if (holder.checkBox.isChecked()) {
            holder.itemView.setBackground(holder.checkedBackground);
        } else {
            holder.itemView.setBackground(holder.uncheckedBackground);
        }
        // Captures the position the row had when it was bound; a tap records it as the selection,
        // reports the bean, then rebinds all rows so the old selection's checkbox and background
        // clear.
        holder.itemView.setOnClickListener(v -> {
            if (position != selectedItemPosition) {
                selectedItemPosition = position;
            }
            callback.onReceive(dataBean);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        if (list != null && !list.isEmpty()) {
            return list.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever updateData reorders the list.
        return position;
    }

    final class ViewHolder extends RecyclerView.ViewHolder {
        ImageView medicateImage;
        TextView nameTextView;
        TextView describeTextView;
        CheckBox checkBox;
        Drawable uncheckedBackground;
        Drawable checkedBackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            medicateImage = itemView.findViewById(R.id.medicate_image);
            nameTextView = itemView.findViewById(R.id.medicate_name);
            describeTextView = itemView.findViewById(R.id.medicate_describe);
            checkBox = itemView.findViewById(R.id.checkbox);
            // Both backgrounds are loaded once per holder and reused on every bind.
            uncheckedBackground = context.getDrawable(R.drawable.item_bg_not_check);
            checkedBackground = context.getDrawable(R.drawable.item_bg_check);
            // A non-clickable checkbox lets taps fall through to the row's listener, so the row
            // click is the only way the selection changes.
            checkBox.setClickable(false);
        }
    }
}
