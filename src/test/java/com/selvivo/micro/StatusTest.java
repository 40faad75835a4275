/*
 * Drives MainActivity through the driver's free/busy switch and its "going to" dialogs, then
 * checks the result in shared preferences, in the on-screen label and in the rows the backend
 * holds. Every test calls start first, which stores the activity that the helpers swipe,
 * dialogWith and label read from. With trip id -1 a busy driver gets an areas spinner. With a trip
 * id such as 3 the driver gets a choice between the trip's two end stations, and the backend
 * stores the pick as the trip's direction_id. Backend rows are checked inside idleUntil
 * conditions, while preferences are read right after the swipe.
 */
package com.selvivo.micro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.services.MyLocationUpdateService;

import backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StatusTest extends AppTest {

    /**
     * Replaced by each call to start, so after the second start in the bus test the helpers act on
     * the new activity.
     */
    private MainActivity activity;

    /**
     * Calls signedIn before main so that its setup comes first; tripId -1 leads to the area flow,
     * a trip id to the station flow.
     */
    private void start(int id, String company, String name, int tripId) throws Exception {
        signedIn(id, company, name, tripId);
        activity = main(new Intent(app, MainActivity.class));
    }

    /** The driver swipes the switch's knob from one end to the other. */
    private void swipe(boolean toFree) {
        View slider = activity.findViewById(R.id.map_slider);
        // The knob starts 20 px inside one end and stops 20 px inside the other: for a 300 px
        // slider, toFree=false runs from x=280 to x=20, and toFree=true from 20 to 280.
        float from = toFree ? 20 : slider.getWidth() - 20, to = toFree ? slider.getWidth() - 20 : 20;
        long now = SystemClock.uptimeMillis();
        // The three events share one down time, are 100 ms apart and stay at y=10, so the slider
        // sees one continuous drag rather than separate taps.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, 10, 0));
    }

    /**
     * Waits for the newest showing dialog that holds viewId, so the caller gets the areas or
     * stations dialog it expects rather than an older one.
     */
    private Dialog dialogWith(int viewId) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.tv_going_to_area)).getText().toString();
    }

    @Test
    public void swipingSwitchesStatusAndSendsIt() throws Exception {
        // Trip id -1, so going busy opens the areas dialog, which is cancelled further down.
        start(8, "", "Mona Adel", -1);
        runService();
        deviceAt(30.0, 31.0, 10);
        idleUntil(() -> backend.driver(8).has("status"));
        // A start date 330 000 ms back is 5.5 minutes, which the duration sent with the status
        // rounds down to 5.
        prefs().edit().putString("pref_start_date", "" + (System.currentTimeMillis() - 330_000)).commit();
        swipe(false);
        // Going busy sets the current status to 1 and keeps the previous 0 as the old status.
        assertEquals(1, prefs().getInt("pref_current_status", -1));
        assertEquals(0, prefs().getInt("pref_old_status", -1));
        idleUntil(() -> backend.driver(8).get("status").getAsInt() == 1);
        assertEquals(5, backend.driver(8).get("duration").getAsInt());
        // Cancelling the areas dialog leaves the driver busy, and the slider's first child then
        // shows the busy text.
        dialogWith(R.id.sp_areas).findViewById(R.id.tv_cancel_area).performClick();
        assertEquals(1, prefs().getInt("pref_current_status", -1));
        assertEquals(string(R.string.txt_busy), ((TextView) ((android.view.ViewGroup) activity.findViewById(R.id.map_slider)).getChildAt(0)).getText().toString());

        // Swiping back to free swaps the pair again and hides the destination label.
        swipe(true);
        assertEquals(0, prefs().getInt("pref_current_status", -1));
        assertEquals(1, prefs().getInt("pref_old_status", -1));
        idleUntil(() -> backend.driver(8).get("status").getAsInt() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_going_to_area).getVisibility());
    }

    @Test
    public void busyDriverPicksTheDestinationArea() throws Exception {
        start(8, "", "Mona Adel", -1);
        swipe(false);
        Dialog dialog = dialogWith(R.id.sp_areas);
        Spinner areas = dialog.findViewById(R.id.sp_areas);
        // The spinner lists four entries; picking position 1 makes the backend store area id 2,
        // which the label shows as "Airport".
        assertEquals(4, areas.getCount());
        areas.setSelection(1);
        dialog.findViewById(R.id.tv_submit_area).performClick();
        idleUntil(() -> backend.driver(8).has("area_id"));
        assertEquals(2, backend.driver(8).get("area_id").getAsInt());
        assertEquals("Airport", label());
        idleUntil(() -> string(R.string.your_area_updated_successfully).equals(toast()));
        assertEquals(1, prefs().getInt("pref_current_status", -1));

        // Reopening from the going-to link offers the same four areas again.
        activity.findViewById(R.id.tv_set_going_to).performClick();
        assertEquals(4, ((Spinner) dialogWith(R.id.sp_areas).findViewById(R.id.sp_areas)).getCount());
    }

    @Test
    public void busDriverPicksTheDirectionInTheAppsLanguage() throws Exception {
        // Trip 3 gives the station flow, and the end-station button names the trip's last stop.
        start(9, "Delta Bus", "Karim Fathy", 3);
        swipe(false);
        Dialog dialog = dialogWith(R.id.rb_start_station);
        assertEquals("Cairo Airport", ((RadioButton) dialog.findViewById(R.id.rb_end_station)).getText().toString());
        // Picking the start station sets direction_id 1 and labels the destination with that
        // stop's name; picking the end station further down sets 0.
        dialog.findViewById(R.id.rb_start_station).performClick();
        idleUntil(() -> backend.find("trips", 3).has("direction_id"));
        assertEquals(1, backend.find("trips", 3).get("direction_id").getAsInt());
        idleUntil(() -> string(R.string.your_direction_changed).equals(toast()));
        assertEquals("Going to: Ramses Station", label());

        activity.findViewById(R.id.tv_set_going_to).performClick();
        dialogWith(R.id.rb_end_station).findViewById(R.id.rb_end_station).performClick();
        assertEquals("Going to: Cairo Airport", label());
        idleUntil(() -> backend.find("trips", 3).get("direction_id").getAsInt() == 0);

        // Clearing the static stop list forces a fresh fetch after the language switch;
        // Backend.stops chooses the names by the request's Accept-Language header and falls back
        // to en.
        MapHomeFragment.listStations = null;
        Utilities.lang = "ar";
        start(9, "Delta Bus", "Karim Fathy", 3);
        activity.findViewById(R.id.tv_set_going_to).performClick();
        RadioButton rbStart = dialogWith(R.id.rb_start_station).findViewById(R.id.rb_start_station);
        assertEquals("محطة رمسيس", rbStart.getText().toString());
        rbStart.performClick();
        assertEquals("متجه إلى: محطة رمسيس", label());
    }

    @Test
    public void failedAreasAnswerShowsNoDialog() throws Exception {
        // Running AsyncTasks inline on the calling thread lets one idle of the main looper finish
        // the whole request and its answer.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // For an id with no driver row, the backend's /api/areas/ answers fail; after such an
        // answer the test expects no dialog and no cached area list.
        start(99, "", "Nobody", -1);
        activity.findViewById(R.id.tv_set_going_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(MapHomeFragment.listAreas);
    }

    @Test
    public void otherStatusesAreSavedAsTheyAre() throws Exception {
        start(8, "", "Mona Adel", -1);
        // Status 2 is neither free (0) nor busy (1); cancelling the dialog must store it and the
        // old status unchanged, not force busy.
        MyLocationUpdateService.currentStatus = 2;
        MyLocationUpdateService.oldStatus = 0;
        activity.findViewById(R.id.tv_set_going_to).performClick();
        dialogWith(R.id.sp_areas).findViewById(R.id.tv_cancel_area).performClick();
        assertEquals(2, prefs().getInt("pref_current_status", -1));
        assertEquals(0, prefs().getInt("pref_old_status", -1));
    }

    @Test
    public void areasAndStopsAreFetchedOnce() throws Exception {
        // Opens each dialog once while the backend is up: first the stations for trip 3, then the
        // areas after the trip id is set to -1.
        start(9, "Delta Bus", "Karim Fathy", 3);
        activity.findViewById(R.id.tv_set_going_to).performClick();
        dialogWith(R.id.rb_start_station).dismiss();
        prefs().edit().putInt("pref_user_trip_id", -1).commit();
        activity.findViewById(R.id.tv_set_going_to).performClick();
        dialogWith(R.id.sp_areas).dismiss();
        // With the server stopped, both dialogs must still fill from what was fetched before.
        backend.stop();
        activity.findViewById(R.id.tv_set_going_to).performClick();
        assertEquals(4, ((Spinner) dialogWith(R.id.sp_areas).findViewById(R.id.sp_areas)).getCount());
        prefs().edit().putInt("pref_user_trip_id", 3).commit();
        activity.findViewById(R.id.tv_set_going_to).performClick();
        assertEquals("Ramses Station", ((RadioButton) dialogWith(R.id.rb_start_station).findViewById(R.id.rb_start_station)).getText().toString());
        // Starts a new server, which rereads the data file, so the backend field again points at a
        // running one.
        backend = Backend.start();
    }
}
