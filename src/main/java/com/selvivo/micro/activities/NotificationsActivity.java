/*
 * Shows a paged list of notifications for the driver id kept in default shared preferences.
 * onCreate resets the static paging state and asks NotificationsControl for page 1.
 * showNotifications takes each loaded page, adds it to the shared static list and moves pageId on.
 * onScroll asks for the next page once the last row is on screen and the last model gave a next
 * URL. Tapping a row toggles NotificationsAdapter.clickedNotifId, which the intent extra can also
 * preset, and onDestroy clears all static state so the next instance starts again at page 1.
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
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.NotificationsControl;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.NotificationsModel;
import com.selvivo.micro.models.NotificationsResultsModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationsActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * The static views and lists outlive any one instance, so init and resetStaticParameters must
     * both reset them, or a new screen would reuse the old pages.
     */
    private static ListView lvNotifications;
    private static ProgressBar pbLoading;
    private static TextView tvNoNotifications;
    private ArrayList<String> listKeys;
    private static NotificationsAdapter notificationsAdapter;
    private View footer;
    /**
     * The lastItem value that last started a load, so repeated onScroll calls at the same position
     * send only one request.
     */
    private int preLast = -1;
    private ArrayList<String> listValues;
    private Toolbar toolbar;
    private String TAG = "NotificationsActivity";
    private static String nextPageUrl;

    private static List<NotificationsResultsModel> listNotifications;
    private static NotificationsModel notificationsModel;
    /**
     * The page to ask for next; it starts at 1 and is raised after every response, even a null or
     * empty one.
     */
    private static Integer pageId = 1;
    private static String clickedNotificationId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "lang: " + Utilities.lang);
        Utilities.changeLang(this, Utilities.lang);
        setContentView(R.layout.activity_notifications);
        Log.e(TAG, "onCreate: ");

        init();
        setUpMyCustomActionBar();
        getIntentData();
        Utilities.getWindowDimentions(this);
        getNotifications(pageId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity comes back into view, so the footer is added
        // only once and hidden on later starts.
        if (lvNotifications.getFooterViewsCount() == 0)
            addFooter();
        else
            footer.setVisibility(View.GONE);
    }

    private void init() {
        lvNotifications = (ListView) findViewById(R.id.lv_notifications);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);
        tvNoNotifications = (TextView) findViewById(R.id.tv_no_notifications);
        lvNotifications.setOnItemClickListener(this);
        lvNotifications.setOnScrollListener(this);

        pageId = 1;
        listNotifications = null;
        nextPageUrl = null;
        preLast = -1;
    }

    private void setUpMyCustomActionBar() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_action_bar);
        ImageView ivNavigate = (ImageView) findViewById(R.id.iv_navigate);
        ivNavigate.setOnClickListener(this);
        // "ar" is Arabic, a right-to-left language, so the back arrow is mirrored to point
        // forward.
        if (Utilities.lang.equals("ar"))
            ivNavigate.setImageResource(R.drawable.ic_arrow_forward_white_24dp);
        else
            ivNavigate.setImageResource(R.drawable.ic_arrow_back_white_24dp);

        tvTitle.setText(getResources().getString(R.string.title_activity_notifications));
    }

    public static void getPreferencesData(Activity activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void getIntentData() {
        // Bundle.getInt returns 0 when the key is absent, so only an explicit -1 clears the preset
        // selection.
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
        // The full-screen spinner shows only before the first page; later pages show the list
        // footer instead.
        if (listNotifications == null)
            pbLoading.setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The driver id, or -1 if none is stored, and the page number are both sent as strings.
        new NotificationsControl().getNotifications(this, sharedPreferences.getInt("pref_driver_id", -1) + "", page + "");
    }

    public void showNotifications(Activity context, NotificationsModel notificationsModel) {
        pbLoading.setVisibility(View.GONE);
        pageId++;
        this.notificationsModel = notificationsModel;
        if (notificationsModel != null)
            nextPageUrl = notificationsModel.getNext();
        else
            nextPageUrl = null;
        Log.e(TAG, "nextPageUrl: " + nextPageUrl);
        Log.e(TAG, "notificationsModel: " + this.notificationsModel);
        // No model or a count of 0 shows the empty-state text and leaves any already loaded rows
        // untouched.
        if (notificationsModel == null || notificationsModel.getCount() == 0) {
            tvNoNotifications.setVisibility(View.VISIBLE);
        } else if (listNotifications == null) {
            Log.e(TAG, "First page");
            tvNoNotifications.setVisibility(View.GONE);
            // The first non-empty page creates the list and adapter. Later pages append to the
            // same list and notify the adapter.
            listNotifications = new ArrayList<>();
            listNotifications.addAll(notificationsModel.getNotificationsResultsModels());
            notificationsAdapter = new NotificationsAdapter(context, listNotifications);
            lvNotifications.setAdapter(notificationsAdapter);
        } else {
            Log.e(TAG, "Next page");
            listNotifications.addAll(notificationsModel.getNotificationsResultsModels());
            notificationsAdapter.notifyDataSetChanged();
        }
    }

    private void addFooter() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = layoutInflater.inflate(R.layout.custom_footer_list_view, lvNotifications, false);
        lvNotifications.addFooterView(footer);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer comes after the rows and selects nothing.
        if (position >= listNotifications.size())
            return;
        // Toggle on the row's subid. If clickedNotifId is 7, tapping subid 7 sets it to -1, and
        // tapping subid 9 sets it to 9.
        Integer notifId = listNotifications.get(position).getSubid();
        if (NotificationsAdapter.clickedNotifId == notifId.intValue())
            NotificationsAdapter.clickedNotifId = -1;
        else
            NotificationsAdapter.clickedNotifId = notifId;
        notificationsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        resetStaticParameters();
    }

    /**
     * The adapter's static selection fields are cleared too, so the next screen opens with nothing
     * selected.
     */
    private void resetStaticParameters() {
        nextPageUrl = null;
        listNotifications = null;
        notificationsModel = null;
        pageId = 1;
        Log.e(TAG, "listNotifications " + listNotifications);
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
            // allItemsCount counts the footer. With 19 rows plus the footer, firstVisible 12 and
            // visibleCount 8 give lastItem 20, which equals the count and starts a load. preLast
            // then holds 20 until the list grows.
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_navigate)
            finish();
    }
}
