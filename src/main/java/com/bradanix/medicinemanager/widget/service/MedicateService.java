/*
 * Supplies rows for the "WidgetHealthMedicate" list widget. The factory loads reminders only in
 * getCount; onCreate, onDataSetChanged and onDestroy just log. getViewAt fills name, time,
 * description and a finished marker. It picks the image in three steps: a bundled mipmap named
 * after the image path without ".png", then a bitmap saved in internal storage, then a download
 * through WidgetHttpUtil. A downloaded image is rounded, saved and followed by a list refresh, so
 * a later bind finds it in storage. Clicking the image sends the reminder as JSON in a fill-in
 * intent.
 */
package com.bradanix.medicinemanager.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bradanix.medicinemanager.R;
import com.bradanix.medicinemanager.bean.ReminderDataBean;
import com.bradanix.medicinemanager.http.WidgetHttpUtil;
import com.bradanix.medicinemanager.interfaces.ImageCallBack;
import com.bradanix.medicinemanager.util.GsonUtil;
import com.bradanix.medicinemanager.util.ImageUtil;
import com.bradanix.medicinemanager.util.PreferenceUtil;
import com.bradanix.medicinemanager.util.StorageBitmapUtil;
import com.bradanix.medicinemanager.util.WidgetUtil;
import com.bradanix.medicinemanager.widget.uitls.MedicateList2x2Strike;
import com.bradanix.medicinemanager.widget.uitls.WidgetColorThemeUtil;

import java.util.List;

public class MedicateService extends RemoteViewsService {

    /**
     * Card name handed to WidgetHttpUtil.getImage with each download request.
     */
    private static final String CARD_NAME = "2x2_drug";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new MedicateFactory(this, intent);
    }

    /**
     * Non-static so that getResources, getPackageName and getApplicationContext below resolve
     * against the enclosing service.
     */
    private class MedicateFactory implements RemoteViewsFactory {
        private Context mContext;
        private List<ReminderDataBean> data;
        private int widgetId;

        public MedicateFactory(Context context, Intent intent) {
            this.mContext = context;
            if (intent!= null){
                // Default 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, so a missing extra reads
                // as no widget.
                widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            }
        }

        @Override
        public void onCreate() {
            Log.e("dyd", "MedicateFactory创建了");
        }

        @Override
        public void onDataSetChanged() {
            Log.e("dyd", "MedicateFactory更新数据");
        }

        @Override
        public void onDestroy() {
            Log.e("dyd", "MedicateFactory销毁了");
        }

        @Override
        public int getCount() {
            // The only load point: the host calls getCount before binding rows, so getViewAt
            // relies on the list read here.
            data = PreferenceUtil.loadWidgetListData("WidgetHealthMedicate", widgetId);
            if(data == null || data.size()<=0){
                return 0;
            }
            return data.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
                    R.layout.list_remind_item);
            System.out.println("WRYCHH getViewAt "+data.size());
            //设置皮肤
            WidgetColorThemeUtil.applyThemeToListItem(remoteView, "WidgetHealthMedicate");
            if (data != null && position >=0 && position < data.size()){
                ReminderDataBean reminderDataBean = data.get(position);
                remoteView.setTextViewText(R.id.medicate_name, reminderDataBean.getMedicineName());
                // A null take time shows as an empty string.
                remoteView.setTextViewText(R.id.medicate_time,  reminderDataBean.getTakeTime() == null ? "" :reminderDataBean.getTakeTime());
                remoteView.setTextViewText(R.id.medicate_describe,  reminderDataBean.getNickName() + " " + reminderDataBean.getDose() + reminderDataBean.getUnit());


                // The finished marker tracks isClock; INVISIBLE keeps its space in the row.
                if (reminderDataBean.isClock()) {
                    remoteView.setViewVisibility(R.id.medicate_finish, View.VISIBLE);
                }else {
                    remoteView.setViewVisibility(R.id.medicate_finish, View.INVISIBLE);
                }

                String url = reminderDataBean.getImage();

                if (url != null){
                    // A path such as "pill.png" is looked up as the mipmap "pill"; getIdentifier
                    // returns 0 when no such resource exists.
                    String localResourceName = url.replace(".png" , "");
                    int resourceId = getResources().getIdentifier(localResourceName, "mipmap" , getPackageName());
                    if (resourceId != 0){
                        remoteView.setImageViewResource(R.id.medicate_image, resourceId);
                    }else{
                        //加载本地存储中的图片
                        final String fileName = url.replace("/", "_");
                        // The storage key replaces every "/" with "_", so "img/a.png" is stored as
                        // "img_a.png".
                        final Bitmap bitmap = StorageBitmapUtil.loadBitmapFromInternalStorage(getApplicationContext(), fileName);
                        if (bitmap != null){
                            remoteView.setImageViewBitmap(R.id.medicate_image, bitmap);
                        }else{
                            //网络请求图片
                            WidgetHttpUtil.getImage(url, new ImageCallBack() {
                                @Override
                                public void ImageCallBack(boolean success, Bitmap bitmap) {
                                    // A failed or empty download leaves the row without an image;
                                    // a later bind tries the download again.
                                    if (success && bitmap != null){
                                        // The rounded copy is both shown and saved, so later loads
                                        // from storage are already rounded.
                                        Bitmap roundedBitmap = ImageUtil.getRoundedCornerBitmap(getApplicationContext(), bitmap, 12);
                                        remoteView.setImageViewBitmap(R.id.medicate_image, roundedBitmap);
                                        StorageBitmapUtil.saveBitmapToInternalStorage(getApplicationContext(), roundedBitmap, fileName);
                                        // After the save, a list refresh is requested for this
                                        // widget; the next getViewAt then takes the storage branch
                                        // for this row.
                                        WidgetUtil.updateListView(widgetId, R.id.adapter_view);
                                    }
                                }
                            }, CARD_NAME);
                        }

                    }
                }

                // The image view is made visible even when no image was set, since the loading
                // view hides it.
                remoteView.setViewVisibility(R.id.medicate_image, View.VISIBLE);
                // 设置图片点击事件
                Intent intent = new Intent();
                intent.putExtra("com.dyd.action.list.position", GsonUtil.GSON.toJson(reminderDataBean));
                // Only the image is clickable; its fill-in intent carries the whole reminder as
                // JSON.
                remoteView.setOnClickFillInIntent(R.id.medicate_image, intent);
            }
            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            System.out.println("WRYCHH getLoadingView "+data.size());
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
                    R.layout.list_remind_item);
            //设置皮肤
            WidgetColorThemeUtil.applyThemeToListItem(remoteView, "WidgetHealthMedicate");

            // Placeholder rows clear every text field.
            remoteView.setTextViewText(R.id.medicate_name, "");
            remoteView.setTextViewText(R.id.medicate_time, "");
            remoteView.setTextViewText(R.id.medicate_describe, "");

            remoteView.setViewVisibility(R.id.medicate_finish, View.INVISIBLE);
            // The image stays hidden in the placeholder until a real row is bound.
            remoteView.setViewVisibility(R.id.medicate_image, View.INVISIBLE);

            return remoteView;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses list_remind_item.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // The id follows the row's reminder and time; an out-of-range position falls back to
            // its index.
            if (data == null || position < 0 || position >= data.size()) {
                return position;
            }
            return MedicateList2x2Strike.itemId(data.get(position));
        }

        @Override
        public boolean hasStableIds() {
            // Holds for in-range rows, whose ids come from MedicateList2x2Strike per reminder.
            return true;
        }
    }
}
