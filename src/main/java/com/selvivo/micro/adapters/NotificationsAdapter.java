/*
 * Binds each notification's message, and its date passed through Utilities.getDate, into a
 * recycled row. The row whose subid matches the static clickedNotifId is highlighted, and that
 * row's position is recorded in clickedNotifIndex as a side effect of drawing it.
 */
package com.selvivo.micro.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.micro.R;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.NotificationsResultsModel;

import java.util.List;

/**
 * The driver's messages, each with its date in words. The row whose subid is clickedNotifId stands
 * out; -1 selects none.
 */
public class NotificationsAdapter extends BaseAdapter {

    public static int clickedNotifId = -1;
    /**
     * Written only in getView when the selected row is bound, so it holds the last position drawn
     * for that subid and is not cleared when the selection changes.
     */
    public static int clickedNotifIndex = -1;

    private Activity activity;
    private List<NotificationsResultsModel> listNotifications;

    public NotificationsAdapter(Activity activity, List<NotificationsResultsModel> listNotifications) {
        this.activity = activity;
        this.listNotifications = listNotifications;
        // Runs once per adapter, before any getView call reaches Utilities.getDate.
        Utilities.updateStaticParametersForDateFormat(activity);
    }

    @Override
    public int getCount() {
        return listNotifications.size();
    }

    @Override
    public NotificationsResultsModel getItem(int position) {
        return listNotifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The subid serves as the row id and is unboxed here, so it must not be null.
        return listNotifications.get(position).getSubid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.row_notification, parent, false);
        NotificationsResultsModel notification = listNotifications.get(position);
        ((TextView) convertView.findViewById(R.id.tv_message)).setText(notification.getMessage());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(Utilities.getDate(activity, notification.getDate()));
        if (notification.getSubid() == clickedNotifId) {
            clickedNotifIndex = position;
            convertView.setBackgroundResource(R.color.selected);
        } else {
            // Clearing the background matters because a recycled view may still carry the
            // highlight of the row it showed before.
            convertView.setBackgroundResource(0);
        }
        return convertView;
    }
}
