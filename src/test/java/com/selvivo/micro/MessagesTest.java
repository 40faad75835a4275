/*
 * Exercises NotificationsActivity's paged list of driver messages and OrdersListActivity's order
 * list, against the backend's data for drivers 7, 8 and 99. messages() builds the screen and waits
 * until pb_loading is GONE, which marks the fetch as done. Rows are read through the adapter, and
 * footer views are subtracted so counts cover only messages. The static
 * NotificationsAdapter.clickedNotifId holds the selected message, with -1 when none is selected.
 */
package com.selvivo.micro;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.activities.NotificationsActivity;
import com.selvivo.micro.activities.OrdersListActivity;
import com.selvivo.micro.adapters.NotificationsAdapter;
import com.selvivo.micro.control.Keys;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    private NotificationsActivity messages(Intent intent) throws Exception {
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        // The list is only filled after the fetch, so the test waits for the loading indicator to
        // disappear.
        idleUntil(() -> activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesArePagedDatedAndSelectable() throws Exception {
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        MainActivity main = main(new Intent(app, MainActivity.class));
        lastStarted();
        main.findViewById(R.id.iv_notif).performClick();
        Intent opened = lastStarted();
        assertEquals(NotificationsActivity.class.getName(), opened.getComponent().getClassName());
        NotificationsActivity activity = messages(opened);
        ListView list = activity.findViewById(R.id.lv_notifications);
        // The first page holds 10 messages. Footer views are excluded from the count.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Please go to the Downtown stand.", text(first, R.id.tv_message));
        // Message dates go through the relative wording, so the newest reads in seconds and row 3
        // falls on the previous day.
        assertEquals("About 20 seconds ago", text(first, R.id.tv_date));
        assertTrue(text(list.getAdapter().getView(3, null, list), R.id.tv_date).startsWith("Yesterday at "));

        // A scroll with first item 6 and 5 visible of 11 reaches the end. Clicking position 10,
        // past the messages, leaves the selection at -1.
        activity.onScroll(list, 6, 5, 11);
        shadowOf(list).performItemClick(10);
        assertEquals(-1, NotificationsAdapter.clickedNotifId);
        // Selecting row 9 and idling loads the next page, which brings the count to 12. The last
        // item is the oldest welcome message.
        list.setSelection(9);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 12);
        assertEquals("Welcome to Nile Cabs.", ((com.selvivo.micro.models.NotificationsResultsModel) list.getAdapter().getItem(11)).getMessage());

        // Clicking the same row twice toggles the selection, from 102 back to -1.
        shadowOf(list).performItemClick(1);
        assertEquals(102, NotificationsAdapter.clickedNotifId);
        shadowOf(list).performItemClick(1);
        assertEquals(-1, NotificationsAdapter.clickedNotifId);
        activity.findViewById(R.id.iv_navigate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void driverWithoutMessagesSeesSo() throws Exception {
        signedIn(8, "", "Mona Adel", -1);
        NotificationsActivity activity = messages(new Intent(app, NotificationsActivity.class)
                .putExtra(Keys.INTENT_NOTIFICATION_ID, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_notifications).getVisibility());

        signedIn(99, "", "Nobody", -1);
        activity = messages(new Intent(app, NotificationsActivity.class).putExtra(Keys.INTENT_NOTIFICATION_ID, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_notifications).getVisibility());
    }

    @Test
    public void messageGivenAtStartOpensSelected() throws Exception {
        signedIn(7, "Nile Cabs", "Ahmed Samir", -1);
        main(new Intent(app, MainActivity.class).putExtra(Keys.INTENT_NOTIFICATION_ID, 104));
        // The main screen starts more than one activity. Every started intent is drained and the
        // last NotificationsActivity one is kept.
        Intent opened = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
            if (next.getComponent() != null && next.getComponent().getClassName().equals(NotificationsActivity.class.getName()))
                opened = next;
        NotificationsActivity activity = messages(opened);
        // The id 104 given to the main screen is expected to arrive preselected. Its row, index 3,
        // gets a background, while row 2 does not.
        assertEquals(104, NotificationsAdapter.clickedNotifId);
        ListView list = activity.findViewById(R.id.lv_notifications);
        assertTrue(list.getAdapter().getView(3, null, list).getBackground() != null);
        assertTrue(list.getAdapter().getView(2, null, list).getBackground() == null);
    }

    @Test
    public void ordersListShowsItsFifteenOrders() {
        // The orders list is built without signing in and is expected to show 15 orders. The last
        // row, index 14, is checked field by field.
        OrdersListActivity activity = Robolectric.buildActivity(OrdersListActivity.class,
                new Intent(app, OrdersListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.lv_orders);
        assertEquals(15, list.getAdapter().getCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(14, null, list);
        assertEquals("10:55 am", text(row, R.id.tv_time));
        assertEquals("#14", text(row, R.id.tv_order_id));
        assertEquals("Accepted", text(row, R.id.tv_order_status));
        assertEquals("12 Example Street", text(row, R.id.tv_pick_up));
        assertEquals("Sample Road, Example District, Example City", text(row, R.id.tv_drop_off));
    }
}
