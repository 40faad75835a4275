/*
 * Shows orders in a list, one row_order view per order, with the order id doubling as the row id.
 */
package com.selvivo.micro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvivo.micro.R;
import com.selvivo.micro.models.OrderListModel;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderListModel> listOrders;

    public OrderListAdapter(Context context, List<OrderListModel> listOrders) {
        this.context = context;
        this.listOrders = listOrders;
    }

    @Override
    public int getCount() {
        return listOrders.size();
    }

    @Override
    public OrderListModel getItem(int position) {
        return listOrders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The Integer order id is unboxed for the row id, so a null id throws here.
        return listOrders.get(position).getOrderId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.row_order, parent, false);
        // All five texts are set on every call, so a recycled row keeps nothing from the order it
        // showed before. The id gets a leading #, e.g. 42 becomes #42, and the other values are
        // shown unformatted.
        OrderListModel order = listOrders.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(order.getTime());
        ((TextView) convertView.findViewById(R.id.tv_order_id)).setText("#" + order.getOrderId());
        ((TextView) convertView.findViewById(R.id.tv_order_status)).setText(order.getOrderStatus());
        ((TextView) convertView.findViewById(R.id.tv_pick_up)).setText(order.getPickUpLocation());
        ((TextView) convertView.findViewById(R.id.tv_drop_off)).setText(order.getDropOffLocation());
        return convertView;
    }
}
