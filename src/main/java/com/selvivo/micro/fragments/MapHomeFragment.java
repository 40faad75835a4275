/*
 * Shows a map and a free/busy slider for a driver, and reports each status change to the server.
 * The fragment's lifecycle methods forward to the MapView, and onMapReady adopts the GoogleMap and
 * replays the last known location. Each slider change goes through updateStatus. It writes
 * MyLocationUpdateService's static status fields, saves them to preferences, and sends a location
 * report when a location is known. Going busy asks for a destination: drivers with a stored trip
 * id pick one of two stations, and the others pick an area from a spinner. Both lists are cached
 * in static fields, which survive recreation of the fragment until onDestroy clears them.
 */
package com.selvivo.micro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selvivo.micro.R;
import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.activities.NotificationsActivity;
import com.selvivo.micro.components.SwipeButton;
import com.selvivo.micro.control.APIs;
import com.selvivo.micro.control.ChangeDirectionControl;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.MyLocationUpdateControl;
import com.selvivo.micro.control.StartAndEndStationsControl;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.AreaModel;
import com.selvivo.micro.models.StartEndStationModel;
import com.selvivo.micro.services.MyLocationUpdateService;

import java.util.ArrayList;
import java.util.List;

public class MapHomeFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "MapHomeFragment";
    private MapView mapView;
    /**
     * Assigned in init from getActivity(). onDestroy does not clear it, so it keeps the last host
     * activity.
     */
    private static Activity activity;
    /**
     * Bound in onCreateView. It is static, so the latest instance's slider replaces any earlier
     * one.
     */
    private static SwipeButton mapSlider;
    private static TextView tvFirstSwipperCircle;

    private TextView tvSetGoingTo;
    private static LinearLayout llSwipper;
    private Spinner spAreas;
    private static TextView tvGoingToArea;
    /**
     * Cache of areas filled by showDialogOfSetAreas. While it holds entries, getGoingToAreas shows
     * the dialog without a server request. onDestroy leaves it as it is.
     */
    public static List<AreaModel> listAreas;

    private AlertDialog.Builder adb;
    private AlertDialog dialogOfChangeDirection, dialogOfSetArea, dialogLocationUpdates;

    private static LatLngBounds.Builder latLngBounds;
    public static GoogleMap map;

    /**
     * An empty string means no destination is chosen. init shows the label only when this is
     * non-empty, and going free or onDestroy clears it.
     */
    public static String goingToArea = "";
    /**
     * onDestroy resets centerX to -1. moveToFree uses freePosition as the x coordinate of the
     * slider circle.
     */
    public static float centerX = -1, freePosition, busyPosition;
    /**
     * Stays -1 until set. moveToBusy and moveToFree use it for all four margins of the circle.
     */
    private static Integer swipperMargin = -1;
    /**
     * Index 0 is the start station and index 1 is the end station. showDialogOfStartEnd reads
     * both, so it needs at least two entries.
     */
    public static List<StartEndStationModel> listStations;

    private View view;
    /**
     * listKeys and listValues are parallel lists rebuilt for each request. The key at position i
     * goes with the value at position i when passed to Uploader.
     */
    private ArrayList<Object> listValues;
    private ArrayList<String> listKeys;

    /**
     * -1 means no trip. isThisDriverBus refreshes it on every call, so call that method before
     * reading this field.
     */
    private int tripId = -1;

    /**
     * Last location given to updateMyLocationMarker. onMapReady replays it when the map becomes
     * ready after a location has already arrived.
     */
    private static Location currentLocation;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_map, null, false);

        mapSlider = (SwipeButton) view.findViewById(R.id.map_slider);

        try {
            mapView = (MapView) view.findViewById(R.id.map);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        initStatus(activity);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        mapView.onDestroy();
        Utilities.mapLoaded = false;
        map = null;
        goingToArea = "";
        centerX = -1;
        swipperMargin = -1;
        listStations = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        init();
        if (isThisDriverBus()) {
            getStartAndEndStations(tripId);
        }
    }

    /**
     * Setting map to null makes the next onMapReady take its first branch and adopt the GoogleMap
     * it is given.
     */
    private void init() {
        activity = getActivity();
        map = null;

        tvGoingToArea = (TextView) view.findViewById(R.id.tv_going_to_area);
        tvSetGoingTo = (TextView) view.findViewById(R.id.tv_set_going_to);

        // goingToArea is static, so a destination chosen before recreation shows again here.
        if (!goingToArea.equals("")) {
            tvGoingToArea.setText(activity.getResources().getString(R.string.going_to) + goingToArea);
            tvGoingToArea.setVisibility(View.VISIBLE);
        }

        tvSetGoingTo.setOnClickListener(this);
    }

    /**
     * Copies the service's current status into the slider and replaces its listener on every call.
     * It is called again after each status change so the slider matches the stored status.
     */
    private void initStatus(final Activity activity) {
        mapSlider.setStatus(MyLocationUpdateService.currentStatus);
        mapSlider.setListener(new SwipeButton.OnChangeSwipeListener() {
            // Online, it clears the destination, reports free, and only then resets the start
            // time. The report therefore carries the length of the busy period that just ended.
            @Override
            public void onChangedToON() {
                if (Utilities.isOnline(activity)) {
                    goingToArea = "";
                    tvGoingToArea.setVisibility(View.GONE);
                    updateStatus(Keys.DRIVER_STATUS_FREE);
                    Utilities.savePreferences(activity, "pref_start_date"
                            , Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime() + "");
                    // A restarted activity consumes the flag once, so that change skips the
                    // station dialog.
                    if (!MainActivity.isActivityRestarted) {
                        if (isThisDriverBus()) {
                            getStartAndEndStations(tripId);
                        }
                    } else {
                        MainActivity.isActivityRestarted = false;
                    }
                } else {
                    // Offline, the status is forced back to busy. updateUI then re-binds the
                    // slider, so the switch returns to its previous position.
                    updateStatus(Keys.DRIVER_STATUS_BUSY);
                    Toast.makeText(activity, getResources().getString(R.string.internet_connection_error)
                            , Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onChangedToOff() {

                if (Utilities.isOnline(activity)) {
                    // As in onChangedToON, the free period's duration is sent before the start
                    // time is reset.
                    updateStatus(Keys.DRIVER_STATUS_BUSY);
                    Utilities.savePreferences(activity, "pref_start_date"
                            , Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime() + "");
                    // Bus drivers choose a direction from the stations. Other drivers choose an
                    // area.
                    if (!MainActivity.isActivityRestarted) {
                        if (isThisDriverBus()) {
                            getStartAndEndStations(tripId);
                        } else {
                            getGoingToAreas();
                        }
                    } else {
                        MainActivity.isActivityRestarted = false;
                    }


                } else {
                    // Offline, the status returns to free and the slider follows through updateUI.
                    updateStatus(Keys.DRIVER_STATUS_FREE);
                    Toast.makeText(activity, getResources().getString(R.string.internet_connection_error)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Also stores the trip id in the field as a side effect. If the preference is missing, getInt
     * returns -1 and the method returns false.
     */
    private boolean isThisDriverBus() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        tripId = preferences.getInt("pref_user_trip_id", -1);
        Log.e(TAG, "tripId: " + tripId);
        if (tripId == -1) {
            return false;
        }
        return true;
    }

    /**
     * The parameter shadows the field. The stations are fetched only when the cache is null or
     * empty; otherwise the dialog is built from the cache.
     */
    private void getStartAndEndStations(int tripId) {
        if (listStations == null || listStations.size() == 0) {
            new StartAndEndStationsControl().getStations(activity, tripId);
        } else {
            showDialogOfStartEnd(activity, tripId, listStations);
        }
    }

    /**
     * Copies the list into the static cache and shows the dialog. Later calls to
     * getStartAndEndStations then reuse this list.
     */
    public void getStartAndEndStationsCallBack(Activity activity, int tripId, List<StartEndStationModel> listStations) {
        MapHomeFragment.listStations = new ArrayList<>();
        MapHomeFragment.listStations.addAll(listStations);
        showDialogOfStartEnd(activity, tripId, listStations);
    }

    /**
     * Sends the driver id under the caller tag "caller_get_going_to_areas". When the preference is
     * missing, the value sent is the text "-1".
     */
    private void getGoingToAreas() {
        if (listAreas == null || listAreas.size() == 0) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            listKeys = new ArrayList<>();
            listValues = new ArrayList<>();
            listKeys.add(APIs.KEY_GET_AREAS_DRIVER_ID);
            listValues.add(preferences.getInt("pref_driver_id", -1) + "");

            new Uploader(activity, "caller_get_going_to_areas", APIs.SER_GET_AREAS, listKeys, listValues).execute();
        } else {
            showDialogOfSetAreas(activity, listAreas);
        }

    }

    /**
     * Adds two keys and two values in the same order. For example, driver 42 and area 7 give the
     * values ["42", "7"].
     */
    private void setGoingToAreas(Context context, long areaId) {
        Log.e(TAG, "selected areaId: " + areaId);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        listKeys = new ArrayList<>();
        listValues = new ArrayList<>();
        listKeys.add(APIs.KEY_SET_AREA_DRIVER_ID);
        listKeys.add(APIs.KEY_SET_AREA_AREA_ID);
        listValues.add(preferences.getInt("pref_driver_id", -1) + "");
        listValues.add(areaId + "");

        new Uploader(context, "caller_set_going_to_area", APIs.SER_SET_AREA, listKeys, listValues).execute();

    }

    /**
     * Builds a dialog that cannot be cancelled, so the driver must pick a station to close it.
     * Checking the start station sends direction 1, and checking the end station sends direction
     * 0.
     */
    public void showDialogOfStartEnd(final Activity activity, final int tripId, List<StartEndStationModel> listStations) {
        Log.e(TAG, "showDialogOfStartEnd");

        MapHomeFragment.listStations = new ArrayList<>();
        MapHomeFragment.listStations.addAll(listStations);

        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.dialog_to_set_your_direction, linearLayout);
        RadioButton rbStart = (RadioButton) linearLayout.findViewById(R.id.rb_start_station);
        RadioButton rbEnd = (RadioButton) linearLayout.findViewById(R.id.rb_end_station);
        rbStart.setText(listStations.get(0).getStopName());
        rbEnd.setText(listStations.get(1).getStopName());

        rbStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener re-binds the slider, sends the direction and closes the dialog. It
                // then shows the chosen stop with the going_to prefix.
                MapHomeFragment.this.initStatus(activity);
                new ChangeDirectionControl().changeDirection(activity, tripId, 1);
                dialogOfChangeDirection.dismiss();
                tvGoingToArea.setVisibility(View.VISIBLE);
                // listStations here is the method parameter captured by the listener, not the
                // static field.
                goingToArea = listStations.get(0).getStopName();
                tvGoingToArea.setText(activity.getResources().getString(R.string.going_to) + goingToArea);
            }
        });
        rbEnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MapHomeFragment.this.initStatus(activity);
                new ChangeDirectionControl().changeDirection(activity, tripId, 0);
                dialogOfChangeDirection.dismiss();
                tvGoingToArea.setVisibility(View.VISIBLE);
                goingToArea = listStations.get(1).getStopName();
                tvGoingToArea.setText(activity.getResources().getString(R.string.going_to) + goingToArea);
            }
        });
        adb = new AlertDialog.Builder(activity);
        dialogOfChangeDirection = adb.setView(linearLayout).create();
        dialogOfChangeDirection.setCancelable(false);
        dialogOfChangeDirection.show();
    }

    /**
     * The context is cast to Activity, so the caller must pass an Activity. The static cache
     * receives a copy of the list, while the adapter below reads the parameter.
     */
    public void showDialogOfSetAreas(final Context activity
            , List<AreaModel> listAreas) {
        this.listAreas = new ArrayList<>();
        this.listAreas.addAll(listAreas);

        // The first child of android.R.id.content is the root of the activity's layout. The link
        // is looked up there and enabled again.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) ((Activity) activity)
                .findViewById(android.R.id.content)).getChildAt(0);
        tvSetGoingTo = (TextView) viewGroup.findViewById(R.id.tv_set_going_to);
        tvSetGoingTo.setEnabled(true);

        LinearLayout linearLayout = new LinearLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.dialog_to_set_going_to_area, linearLayout);
        spAreas = (Spinner) linearLayout.findViewById(R.id.sp_areas);
        TextView tvSubmitArea = (TextView) linearLayout.findViewById(R.id.tv_submit_area);
        TextView tvCancelArea = (TextView) linearLayout.findViewById(R.id.tv_cancel_area);

        // Position i in the spinner maps to listAreas.get(i), for both the name shown and the item
        // id.
        spAreas.setAdapter(new BaseAdapter() {

            public LayoutInflater inflater;

            @Override
            public int getCount() {
                return listAreas.size();
            }

            @Override
            public String getItem(int position) {
                return listAreas.get(position).getName();
            }

            @Override
            public long getItemId(int position) {
                // The area id is the id sent by setGoingToAreas.
                return listAreas.get(position).getId();
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // One inflater is created lazily and shared by both view methods. A convertView
                // passed in is reused rather than inflated again.
                if (inflater == null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                // The open list uses custom_spinner_item and the closed spinner uses
                // custom_spinner_main_item. Both layouts must contain tv_going_to_area.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_spinner_item, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tv_going_to_area);
                textView.setText(listAreas.get(position).getName());
                return convertView;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (inflater == null) {
                    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.custom_spinner_main_item, parent, false);
                }
                TextView textView = (TextView) convertView.findViewById(R.id.tv_going_to_area);
                textView.setText(listAreas.get(position).getName());
                return convertView;
            }
        });

        tvSubmitArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOfSetArea.dismiss();
                tvGoingToArea.setVisibility(View.VISIBLE);
                // getSelectedItem returns getItem's area name. Unlike the station dialog, the
                // label shows the bare name without the going_to prefix.
                goingToArea = spAreas.getSelectedItem().toString();
                tvGoingToArea.setText(goingToArea);
                // getSelectedItemId returns the adapter's getItemId for the selected position.
                setGoingToAreas(activity, spAreas.getSelectedItemId());
                initStatus((Activity) activity);
                // Choosing an area ends in busy status, and a report is sent when a location is
                // known.
                updateStatus(Keys.DRIVER_STATUS_BUSY);
            }
        });

        tvCancelArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOfSetArea.dismiss();
                initStatus((Activity) activity);
                // Passing the current status keeps the same current and old values in updateUI. A
                // report is still sent when a location is known.
                updateStatus(MyLocationUpdateService.currentStatus);
            }
        });


        adb = new AlertDialog.Builder(activity);
        dialogOfSetArea = adb.setView(linearLayout).create();
        dialogOfSetArea.setCancelable(false);
        dialogOfSetArea.show();
    }

    /**
     * Returns whole minutes since the time stored in pref_start_date, or 0 when none is stored.
     * For example, a start of 1,000,000 ms and a current time of 1,150,000 ms give 150,000 ms,
     * which divides to 2 minutes.
     */
    public int getDuration(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String startDateString = preferences.getString("pref_start_date", "");
        Long startDateMilliSeconds = (startDateString.equals("") ? null
                : Long.parseLong(startDateString));
        if (startDateMilliSeconds == null) {
            return 0;
        }
        long currentDateMilliSeconds = Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime();
        long duration = currentDateMilliSeconds - startDateMilliSeconds;
        // 1000 * 60 is 60,000, which fits in an int. The long division drops any partial minute.
        long minutes = duration / (1000 * 60);
        return (int) minutes;
    }



    /**
     * updateUI runs first, so the service fields hold the new status before they are sent. Callers
     * reset pref_start_date only after this call, so the duration here measures the period that is
     * ending. Nothing is sent until the service has a location.
     */
    private void updateStatus(int currentStatus) {
        updateUI(currentStatus);
        if (MyLocationUpdateService.myCurrentLocation != null) {
            MyLocationUpdateService.duration = getDuration(activity);
            Location location = MyLocationUpdateService.myCurrentLocation;
            MyLocationUpdateControl control = new MyLocationUpdateControl();
            control.sendData(activity, MyLocationUpdateService.driverId
                    , location.getLatitude(), location.getLongitude()
                    , MyLocationUpdateService.currentStatus, MyLocationUpdateService.oldStatus
                    , location.getAccuracy(), MyLocationUpdateService.duration
                    , location.getSpeed(), control.getIMEI(activity)
                    , "Android." + control.getDeviceModel(), control.getOSVersionName()
                    , control.getAppVersionName(activity), control.getBatteryLevel(activity));
        }
    }

    private void updateUI(int currentStatus) {

        // Any value other than free or busy leaves the service fields unchanged, but they are
        // still saved and the slider is still re-bound.
        switch (currentStatus) {
            case Keys.DRIVER_STATUS_FREE:
                MyLocationUpdateService.oldStatus = Keys.DRIVER_STATUS_BUSY;
                MyLocationUpdateService.currentStatus = Keys.DRIVER_STATUS_FREE;
                break;
            case Keys.DRIVER_STATUS_BUSY:
                MyLocationUpdateService.oldStatus = Keys.DRIVER_STATUS_FREE;
                MyLocationUpdateService.currentStatus = Keys.DRIVER_STATUS_BUSY;
                break;
        }

        Utilities.savePreferences(activity, "pref_current_status"
                , MyLocationUpdateService.currentStatus);
        Utilities.savePreferences(activity, "pref_old_status"
                , MyLocationUpdateService.oldStatus);
        initStatus(activity);

        Log.e(TAG, "currentStatus: " + MyLocationUpdateService.currentStatus);
    }

    /**
     * map must be non-null here. onMapReady calls this only after assigning map. The camera always
     * zooms to level 15.
     */
    public static void updateMyLocationMarker(Location location) {
        currentLocation = location;
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.e(TAG, "onMapReady");
        if (map == null) {
            Log.e(TAG, "map = null");
            map = googleMap;
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(true);
            Utilities.mapLoaded = true;

            if (currentLocation != null) {
                updateMyLocationMarker(currentLocation);
            }
            Log.e(TAG, "currentLocation: " + currentLocation);

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);
            Log.e(TAG, "setMyLocationEnabled");

        } else {
            Log.e(TAG, "map != null");
        }

        // The host must be a MainActivity. An empty clickedNotifId means no notification was
        // tapped; otherwise the id must parse as an int.
        MainActivity mainActivity = (MainActivity) activity;
        String notifId = mainActivity.clickedNotifId;

        if (!notifId.equals("")) {
            //Send intent to Notifications Activity to view notification's details
            Intent intent = new Intent(activity, NotificationsActivity.class);
            intent.putExtra(Keys.INTENT_NOTIFICATION_ID, Integer.parseInt(notifId));
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_set_going_to:
                if (isThisDriverBus()) {
                    getStartAndEndStations(tripId);
                } else {
                    getGoingToAreas();
                }
                break;
        }
    }

    /**
     * Shows the busy drawable and text, and pins the circle to the left at x 0 with gravity LEFT.
     */
    private void moveToBusy(Activity activity) {
        Log.e(TAG, "moveToBusy, busyPosition: " + busyPosition);
        Log.e(TAG, "moveToBusy, swipperMargin: " + swipperMargin);
        tvFirstSwipperCircle.setBackgroundResource(R.drawable.shape_elipse_swiper_circle_busy);
        tvFirstSwipperCircle.setText(activity.getResources().getString(R.string.txt_busy));
        tvFirstSwipperCircle.setX(0);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.setMargins(swipperMargin, swipperMargin, swipperMargin, swipperMargin);
        tvFirstSwipperCircle.setLayoutParams(layoutParams);
    }

    /**
     * Shows the free drawable and text. The circle sits at freePosition with gravity RIGHT.
     */
    private void moveToFree(Activity activity) {
        Log.e(TAG, "moveToFree, freePosition: " + freePosition);
        tvFirstSwipperCircle.setBackgroundResource(R.drawable.shape_elipse_swiper_circle_free);
        tvFirstSwipperCircle.setText(activity.getResources().getString(R.string.txt_free));
        tvFirstSwipperCircle.setX(freePosition);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(swipperMargin, swipperMargin, swipperMargin, swipperMargin);
        tvFirstSwipperCircle.setLayoutParams(layoutParams);
    }

    /**
     * Follows the same steps as onChangedToON, but moves the circle before reporting. Offline, the
     * circle goes back to busy.
     */
    private void setToFree() {
        Log.e(TAG, "setToFree()");
        if (Utilities.isOnline(activity)) {
            moveToFree(activity);
            goingToArea = "";
            updateStatus(Keys.DRIVER_STATUS_FREE);
            Utilities.savePreferences(activity, "pref_start_date"
                    , Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime() + "");
            if (!MainActivity.isActivityRestarted) {
                if (isThisDriverBus()) {
                    getStartAndEndStations(tripId);
                }
            } else {
                MainActivity.isActivityRestarted = false;
            }
            initStatus(activity);

        } else {
            moveToBusy(activity);
            Toast.makeText(activity, getResources().getString(R.string.internet_connection_error)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows the same steps as onChangedToOff. Offline, the circle goes back to free.
     */
    private void setToBusy(float posX) {
        Log.e(TAG, "setToBusy()");
        if (Utilities.isOnline(activity)) {
            moveToBusy(activity);
            updateStatus(Keys.DRIVER_STATUS_BUSY);
            Utilities.savePreferences(activity, "pref_start_date"
                    , Utilities.getCurrentDate("yyyy-MM-dd HH:mm:ss").getTime() + "");
            if (!MainActivity.isActivityRestarted) {
                if (isThisDriverBus()) {
                    getStartAndEndStations(tripId);
                } else {
                    getGoingToAreas();
                }
            } else {
                MainActivity.isActivityRestarted = false;
            }

        } else {
            moveToFree(activity);
            Toast.makeText(activity, getResources().getString(R.string.internet_connection_error)
                    , Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
