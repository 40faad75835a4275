/*
 * Shows a list of orders made in onCreate from 15 locally built OrderListModel rows and bound to
 * OrderListAdapter. It follows the notifications screen: static views and paging fields are reset
 * in init and onDestroy, a footer is added on the first onStart, and onScroll asks
 * NotificationsControl for a page while nextPageUrl is set. The navigate arrow finishes the
 * activity, and row taps do nothing.
 */
package com.selvivo.micro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvivo.micro.R;
import com.selvivo.micro.adapters.NotificationsAdapter;
import com.selvivo.micro.adapters.OrderListAdapter;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.NotificationsControl;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.NotificationsModel;
import com.selvivo.micro.models.OrderListModel;

import java.util.ArrayList;
import java.util.List;

public class OrdersListActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * These static fields are shared across instances and are reset in init and
     * resetStaticParameters.
     */
    private static ListView lvOrders;
    private static ProgressBar pbLoading;
    private static TextView tvNoNotifications;
    private ArrayList<String> listKeys;
    private static NotificationsAdapter notificationsAdapter;
    private View footer;
    private int preLast = -1;
    private ArrayList<String> listValues;
    private Toolbar toolbar;
    private String TAG = "OrdersListActivity";
    private static String nextPageUrl;

    private static List<OrderListModel> listOrders;
    private static NotificationsModel notificationsModel;
    private static Integer pageId = 1;
    private static String clickedNotificationId = "";

    private OrderListAdapter adapter;
    private TextView tvOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.changeLang(this, Utilities.lang);
        setContentView(R.layout.activity_orders_list);
        Log.e(TAG, "onCreate");

        init();
        setUpMyCustomActionBar();

        // This must run after init, because init sets listOrders to null and would clear an
        // earlier assignment.
        listOrders = new ArrayList<>();
        // Builds 15 rows with order ids 0 to 14 and the same time, status and locations in each.
        for (int i = 0; i < 15; i++) {
            OrderListModel orderListModel = new OrderListModel();
            orderListModel.setTime("10:55 am");
            orderListModel.setOrderId(i);
            orderListModel.setOrderStatus("Accepted");
            orderListModel.setPickUpLocation("12 Example Street");
            orderListModel.setDropOffLocation("Sample Road, Example District, Example City");
            listOrders.add(orderListModel);
        }
        adapter = new OrderListAdapter(this, listOrders);
        lvOrders.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The footer is inflated only on the first start; later starts hide it.
        if (lvOrders.getFooterViewsCount() == 0)
            addFooter();
        else
            footer.setVisibility(View.GONE);
    }

    private void init() {
        lvOrders = (ListView) findViewById(R.id.lv_orders);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        // The empty-state text is held in tvOrders, and tvNoNotifications is never assigned here.
        tvOrders = (TextView) findViewById(R.id.tv_no_orders);
        lvOrders.setOnItemClickListener(this);
        lvOrders.setOnScrollListener(this);

        pageId = 1;
        listOrders = null;
        nextPageUrl = null;
        preLast = -1;
    }

    private void setUpMyCustomActionBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_action_bar);
        ImageView ivNavigate = (ImageView) findViewById(R.id.iv_navigate);
        ivNavigate.setOnClickListener(this);
        // For Arabic ("ar"), a right-to-left language, the navigate arrow points forward instead
        // of back.
        if (Utilities.lang.equals("ar"))
            ivNavigate.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
        else
            ivNavigate.setImageResource(R.drawable.ic_arrow_back_white_24dp);

        tvTitle.setText(getResources().getString(R.string.title_activity_orders));
    }

    public static void getPreferencesData(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void getIntentData() {
        // Bundle.getInt gives 0 for a missing key, so only an explicit -1 clears
        // NotificationsAdapter.clickedNotifId.
        Integer id = getIntent().getExtras().getInt(Keys.INTENT_NOTIFICATION_ID);
        Log.e(TAG, "id: " + id);
        if (id != -1) {
            NotificationsAdapter.clickedNotifId = id;
        } else {
            NotificationsAdapter.clickedNotifId = -1;
        }
        Log.e(TAG, "clickedNotifId: " + NotificationsAdapter.clickedNotifId);
    }

    private void getNotifications(Integer page) {
        // listOrders is filled in onCreate, so this shows the spinner only after the list has been
        // cleared.
        if (listOrders == null)
            pbLoading.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored driver id (-1 if none) and the page are passed as strings, with this activity
        // as the context.
        new NotificationsControl().getNotifications(this, sharedPreferences.getInt("pref_driver_id", -1) + "", page + "");
    }

    private void addFooter() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = layoutInflater.inflate(R.layout.custom_footer_list_view, lvOrders, false);
        lvOrders.addFooterView(footer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        resetStaticParameters();
    }

    /**
     * Clears the static paging state and the adapter's static selection, so a later instance
     * starts at page 1 with no selection.
     */
    private void resetStaticParameters() {
        nextPageUrl = null;
        listOrders = null;
        notificationsModel = null;
        pageId = 1;
        Log.e(TAG, "listOrders " + listOrders);
        NotificationsAdapter.clickedNotifId = -1;
        NotificationsAdapter.clickedNotifIndex = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {}

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int allItemsCount) {
        if (nextPageUrl != null) {
            Log.e("firstVisible", "firstVisible: " + firstVisible);
            Log.e("visibleCount", "visibleCount: " + visibleCount);
            Log.e("allItemsCount", "allItemsCount: " + allItemsCount);
            // The load check fires once per list length. With 14 rows plus the footer,
            // firstVisible 7 and visibleCount 8 give 15, which equals allItemsCount, and preLast
            // blocks a repeat at 15.
            int lastItem = firstVisible + visibleCount;
            if (lastItem == allItemsCount && allItemsCount > 0 && preLast != lastItem) {
                Log.e("Last", "Last");
                preLast = lastItem;
                footer.setVisibility(View.VISIBLE);
                getNotifications(pageId);
            }
        } else if (footer != null && footer.getVisibility() == View.VISIBLE) {
            footer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_navigate)
            finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
