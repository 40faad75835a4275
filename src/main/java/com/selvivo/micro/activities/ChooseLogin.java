/*
 * Launch screen that settles the UI language, shows a pager of login-type texts with company and
 * independent login buttons, and waits for location permission. Once permission is held, it sends
 * the platform, app name and version to a check-version service. filterResponse then blocks login,
 * offers an optional upgrade, or goes straight to checkUser. checkUser re-signs a stored driver in
 * through IndependantLogin or CompanyLogin. The static mLogin points at the latest instance and
 * serves as the context for the version dialogs.
 */
package com.selvivo.micro.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.selvivo.micro.R;
import com.selvivo.micro.adapters.ChooseTypeAdapter;
import com.selvivo.micro.control.ServiceUri;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.CheckVersionModel;
import com.viewpagerindicator.CirclePageIndicator;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ChooseLogin extends AppCompatActivity {

    private ViewPager mPager;
    private ChooseTypeAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    private List<String> mTextList = new ArrayList<>();
    private Button independantLogin, companyLogin;
    private AlertDialog dialog;
    /**
     * Set in init to the latest created instance; the version dialogs inflate their views and
     * launch the upgrade link through it.
     */
    public static ChooseLogin mLogin;
    private AlertDialog.Builder adb;
    private PackageInfo pInfo;
    private CheckVersionModel response = new CheckVersionModel();
    private Gson gson = new Gson();
    private ArrayList<String> listKeys;
    private ArrayList<Object> listValues;
    private SharedPreferences pref;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the location permission
     * answer.
     */
    private int REQUEST_CODE_ACCESS_FINE_LOCATION = 100;
    private AlertDialog dialogLocationUpdates;

    private String TAG = "ChooseLogin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Log.e(TAG, "onCreate");


        // Runs before init because init reads Utilities.lang to choose the pager's starting page.
        checkLang();

        setContentView(R.layout.activity_choose_login);

        init();

        // The version check, and so any automatic sign-in, starts only once fine location is
        // granted; otherwise the request is made and onRequestPermissionsResult resumes the flow.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            checkVersion();
        else
        {
            Log.e(TAG, "else");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ACCESS_FINE_LOCATION);
        }
    }

    private void checkVersion() {
        if (Utilities.isOnline(this))
            getCheckVersion();
        else
            Toast.makeText(this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();

    }

    /**
     * Picks the UI language: a saved pref_lang wins, and with none saved the device language is
     * kept only if it is ar or en, anything else falling back to en. For example, a device set to
     * fr with no saved choice gets en. The result is stored in Utilities.lang and applied through
     * Utilities.changeLang.
     */
    private void checkLang() {
        String deviceLang = Locale.getDefault().getLanguage();
        Log.e(TAG, "deviceLang: " + deviceLang);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        Utilities.lang = pref.getString("pref_lang", "");
        if (Utilities.lang.equals("")) {
            if (!deviceLang.equalsIgnoreCase("")) {
                if (deviceLang.equalsIgnoreCase("ar") || deviceLang.equalsIgnoreCase("en"))
                    Utilities.lang = deviceLang;
                else
                    Utilities.lang = "en";
            } else
                Utilities.lang = "en";
        }

        Log.e(TAG, "Utilities.lang: " +   Utilities.lang);
        Utilities.changeLang(this, Utilities.lang);
    }

    private void init() {

        mLogin = this;

        pref = PreferenceManager.getDefaultSharedPreferences(this);

        // Package info supplies the versionName sent with the check-version request.
        try {
            pInfo = this.getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mPager = (ViewPager) findViewById(R.id.choose_type_pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        companyLogin = (Button) findViewById(R.id.btn_company_login);
        independantLogin = (Button) findViewById(R.id.btn_dependent_login);

        mIndicator.setRadius(15);
        mIndicator.setFillColor(getResources().getColor(R.color.yellow));
        mIndicator.setStrokeColor(getResources().getColor(R.color.white));
        mTextList = Arrays.asList(getResources().getStringArray(R.array.choose_type_array));
        mAdapter = new ChooseTypeAdapter(getSupportFragmentManager(), mTextList);
        mPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mPager);
        // Allowing as many offscreen pages as the adapter holds keeps every page's fragment alive
        // while swiping.
        mPager.setOffscreenPageLimit(mAdapter.getCount());

        // For Arabic the pager opens on the last page, so with three texts it starts at index 2;
        // other languages start at index 0.
        if (Utilities.lang.equals("ar"))
            mPager.setCurrentItem(mAdapter.getCount() - 1, true);
        else
            mPager.setCurrentItem(0, true);

        // Each login screen opens only while the device is online; otherwise a connection error
        // toast is shown instead.
        companyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.isOnline(ChooseLogin.this))
                    startActivity(new Intent(ChooseLogin.this, CompanyLogin.class));
                else
                    Toast.makeText(ChooseLogin.this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });

        independantLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utilities.isOnline(ChooseLogin.this))
                    startActivity(new Intent(ChooseLogin.this, IndependantLogin.class));
                else
                    Toast.makeText(ChooseLogin.this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds index-paired key and value lists (platform, app name and installed versionName) and
     * passes them, with the caller tag and check-version URL, to Uploader, which runs through
     * execute.
     */
    private void getCheckVersion()
    {
        listKeys = new ArrayList<>();
        listValues = new ArrayList<>();
        listKeys.add("platform");
        listKeys.add("app_name");
        listKeys.add("version");

        listValues.add("android");
        listValues.add("micro_app");
        listValues.add(pInfo.versionName);

        Uploader upload = new Uploader(this, "caller_check_version", ServiceUri.CHECK_VERSION_URL
                , listKeys, listValues);
        upload.execute();
    }

    /**
     * Parses the check-version reply into CheckVersionModel. A status of fail means this version
     * is refused, so the old-version dialog is shown. A message equal to the latest-version text,
     * ignoring case, goes straight to automatic sign-in. Any other reply offers an optional
     * upgrade. A null reply only shows a generic error.
     */
    public void filterResponse(Context context, JSONObject responseJson)
    {
        if (responseJson != null)
        {
            response = gson.fromJson(responseJson.toString(), CheckVersionModel.class);
            if (response.getStatus().equalsIgnoreCase("fail"))
                oldVersionDialog(response.getUpgradeUrl());
            else if (response.getMessage().equalsIgnoreCase("your app version is latest version"))
                checkUser(context);
            else
                upgradeVersionDialog(context, response.getUpgradeUrl());
        }
        else
            Toast.makeText(this, getResources().getString(R.string.other_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Automatic sign-in from saved preferences: a driver id of 0, the default when none is stored,
     * or -1 means nothing is done. Otherwise an empty saved company name selects independent
     * sign-in with the stored user name and password, and any other company name selects company
     * sign-in with that name.
     */
    private void checkUser(Context context)
    {
        SharedPreferences mpref = PreferenceManager.getDefaultSharedPreferences(context);
        int id = mpref.getInt("pref_driver_id", 0);

        Log.e(TAG, "id: " + id);
        if (id != -1 && id != 0) {
            String companyName = mpref.getString("pref_company_name", "");
            String userName = mpref.getString("pref_user_name", "");
            String password = mpref.getString("pref_password", "");
            Log.e(TAG, "DriverId: " + mpref.getInt("pref_driver_id", 0));
            if (companyName.equals(""))
                new IndependantLogin().signInIndependent(context, userName, password);
            else
                new CompanyLogin().signInCompany(context, userName, password, companyName);
        }
    }


    /**
     * Shown when the server refuses this version, so both login buttons are disabled first. OK
     * opens the upgrade URL with an ACTION_VIEW intent, ignoring the case where no app can handle
     * it; Cancel dismisses the dialog and closes this screen.
     */
    private void oldVersionDialog(String upgradeUrl) {
        companyLogin.setEnabled(false);
        independantLogin.setEnabled(false);
        final String url = upgradeUrl;
        LinearLayout alertLayout = new LinearLayout(mLogin);
        LayoutInflater.from(mLogin).inflate(R.layout.old_version_dialog, alertLayout);
        TextView okayButton = (TextView) alertLayout.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) alertLayout.findViewById(R.id.cancelButton);
        TextView txtDesc = (TextView) alertLayout.findViewById(R.id.desctxtID);
        txtDesc.setText(R.string.version_old);


        adb = new AlertDialog.Builder(mLogin);
        dialog = adb.setView(alertLayout).create();
        dialog.show();
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mLogin.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Optional upgrade prompt reusing the same layout with update and remind-later labels. Update
     * opens the upgrade URL, while remind-later continues to checkUser with the context given by
     * filterResponse, so sign-in goes ahead on the current version.
     */
    private void upgradeVersionDialog(final Context activity, String upgradeUrl) {
        final String url = upgradeUrl;
        LinearLayout alertLayout = new LinearLayout(mLogin);
        LayoutInflater.from(mLogin).inflate(R.layout.old_version_dialog, alertLayout);
        TextView okayButton = (TextView) alertLayout.findViewById(R.id.okButton);
        TextView cancelButton = (TextView) alertLayout.findViewById(R.id.cancelButton);
        TextView txtDesc = (TextView) alertLayout.findViewById(R.id.desctxtID);
        txtDesc.setText(R.string.version_upgrade);
        adb = new AlertDialog.Builder(mLogin);
        dialog = adb.setView(alertLayout).create();
        dialog.show();

        okayButton.setText(R.string.version_update);
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mLogin.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (android.content.ActivityNotFoundException e) {
                }
                dialog.dismiss();
            }
        });

        cancelButton.setText(R.string.version_reminder);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               checkUser(activity);
               dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reports whether a service with the same class name as serviceClass appears among the running
     * services listed by ActivityManager.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only one permission is requested, so exactly one granted result is required before the
     * version check runs; any other answer shows a permission-denied toast and startup goes no
     * further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
       if(requestCode == REQUEST_CODE_ACCESS_FINE_LOCATION)
       {
           if(grantResults.length == 1
                   && grantResults[0] == PackageManager.PERMISSION_GRANTED)
               checkVersion();
           else
               Toast.makeText(this,
                       getResources().getString(R.string.permission_denied),
                       Toast.LENGTH_LONG).show();
       }
    }
}
