/*
 * Posts a JSON object built from parallel key and value lists to a URL on a background thread,
 * then hands the response body to a parser chosen by the caller string. The constructor stores the
 * inputs and may create one static ProgressDialog shared by all instances. onPreExecute shows that
 * dialog for uploads the user waits on, doInBackground runs postData, and onPostExecute dismisses
 * the dialog and then dispatches on the caller. Each parser reads the "status" field and turns it
 * into toasts, preference writes, notification or service changes, or a hand-off to a login
 * screen.
 */
package com.selvivo.micro.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selvivo.micro.R;
import com.selvivo.micro.activities.ChooseLogin;
import com.selvivo.micro.activities.CompanyLogin;
import com.selvivo.micro.activities.IndependantLogin;
import com.selvivo.micro.activities.MainActivity;
import com.selvivo.micro.services.MyLocationUpdateService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params and progress are Void; the String result is the raw response body that onPostExecute
 * receives.
 */
public class Uploader extends AsyncTask<Void, Void, String> {

    private String link;
    /**
     * Static, so every Uploader sees the same dialog: a user-facing upload creates it when none
     * exists, and whichever such upload finishes first dismisses it and clears it.
     */
    private static ProgressDialog dialog;
    private BufferedReader reader;

    private Context activity;
    /**
     * Decides both whether the dialog is shown and which parser runs. It must not be null, since
     * onPreExecute and the switch call methods on it, and a value with no matching case leaves the
     * response unused.
     */
    private String caller;

    /**
     * Last HTTP response code; postData reads it only to choose between the error stream and the
     * normal input stream.
     */
    private int STATUS;
    /**
     * The keys and values are paired by index, so the values list needs at least as many entries
     * as the keys list. The constructor replaces both initial lists.
     */
    private List<String> listKeys = new ArrayList<>();
    private List<Object> listValues = new ArrayList<>();

    /**
     * Filled in postData; a repeated key overwrites the earlier value, so the last one is sent.
     */
    private JSONObject jsonSend = new JSONObject();

    private int OK = 200;
    private int CREATED = 201;
    /**
     * Only these two codes are read, to send reading to the error stream.
     */
    private int BAD_REQUEST = 400;
    private int UN_AUTHORIZED = 401;

    private String TAG = "Uploader";

    public Uploader(Context _activity, String _caller, String api_url, List<String> _listKeys, List<Object> _listValues) {
        link = api_url;
        activity = _activity;
        caller = _caller;
        listKeys = _listKeys;
        listValues = _listValues;

        Log.e(TAG, "api_url: " + api_url);
        Log.e(TAG, "caller: " + caller);

        // Location updates never create the dialog. Creation failures are caught, which leaves
        // dialog null.
        if (dialog == null) {
            if (!"caller_send_location_update".equals(caller)) {
                try {
                    dialog = new ProgressDialog(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (dialog != null) {
            dialog.setMessage(activity.getResources().getString(R.string.please_wait));
        }

        // Area lookups, reg-id sends and location updates run silently; every other caller shows
        // the dialog, reusing it if it is already showing.
        if (!caller.equals("caller_get_going_to_areas") && !caller.equals("caller_send_reg_id") && !caller.equals("caller_send_location_update")) {
            try {
                if (!dialog.isShowing())
                    dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected String doInBackground(Void... arg0) {
        // Runs off the main thread; the returned body goes to onPostExecute on the main thread.
        return postData();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Log.e(TAG, "onPostExecute");
        Log.e(TAG, "caller: " + caller);
        Log.e(TAG, "result: " + result);

        // The dialog is dismissed before dispatching so it closes whatever the parser does.
        // Setting it to null lets the next Uploader create its own. A location update, which never
        // creates it, leaves it to the upload that shows it.
        try {
            if (dialog != null && !"caller_send_location_update".equals(caller)) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each case uses the String constant that the caller passed; the default case ignores the
        // result.
        switch (caller) {
            case "caller_get_going_to_areas":
                new GetAreasControl().parser(activity, result);
                break;
            case "caller_set_going_to_area":
                setGoingToAreaParser(result);
                break;
            case "caller_send_reg_id":
                sendRegIdParser(result);
                break;
            case "caller_clear_reg_id":
                clearRegIdParser(result);
                break;
            case "caller_send_location_update":
                sendLocationUpdateParser(result);
                break;
            case "caller_check_version":
                checkVersionParser(result);
                break;
            case "caller_company_login":
                companyLoginParser(result);
                break;
            case "caller_independent_login":
                independentLoginParser(result);
                break;
            default:
                break;
        }
    }

    /**
     * On any caught failure this returns what was read so far, usually "". The parsers then hit a
     * JSONException, and those of uploads that the user waits for say so.
     */
    private String postData() {

        final StringBuilder sb = new StringBuilder();
        HttpURLConnection httpcon = null;
        try {
            URL url = new URL(link);
            httpcon = (HttpURLConnection) url.openConnection();
            // Writing to the output stream below makes HttpURLConnection send a POST.
            httpcon.setDoOutput(true);

            // post params:
            for (int i = 0; i < listKeys.size(); i++) {
                Log.e(TAG, listKeys.get(i));
                jsonSend.put(listKeys.get(i), listValues.get(i));
            }

            OutputStreamWriter wr = new OutputStreamWriter(httpcon.getOutputStream());
            wr.write(jsonSend.toString());
            wr.flush();
            wr.close();
            Log.e(TAG, "wr.flush()");

            // A 400 or 401 answer carries the server's status and message in its body. For other
            // HTTP error statuses, or one without a body, getInputStream throws IOException and
            // the result stays empty.
            STATUS = httpcon.getResponseCode();
            InputStream answer = STATUS == BAD_REQUEST || STATUS == UN_AUTHORIZED ? httpcon.getErrorStream() : null;
            reader = new BufferedReader(new InputStreamReader(answer != null ? answer : httpcon.getInputStream()));
            Log.e(TAG, "reader");
            String line;
            Log.e(TAG, "before while");
            // Lines are joined with no separator, so a multi-line JSON body is read back as a
            // single line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            Log.e(TAG, "sb= " + sb);

        } catch (MalformedURLException error) {
            Log.e(TAG, "MalformedURLException");
            error.printStackTrace();
        } catch (IOException error) {
            Log.e(TAG, "IOException");
            error.printStackTrace();
        } catch (JSONException error) {
            Log.e(TAG, "JSONException");
            error.printStackTrace();
        } finally {
            // Runs on success and on every caught failure, so the connection is always released.
            if (httpcon != null)
                httpcon.disconnect();
        }
        return sb.toString();
    }

    private void setGoingToAreaParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");

            // Any status other than "success" gives the same connection-error toast as a parse
            // failure.
            if (status.equals("success")) {
                Toast.makeText(activity, activity.getResources().getString(R.string.your_area_updated_successfully), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendRegIdParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.equals("success")) {
                // Records whether the server accepted the registration id; there is no toast,
                // because this caller runs without a dialog.
                Utilities.savePreferences(activity, "pref_gcm_registered", true);
            } else {
                Utilities.savePreferences(activity, "pref_gcm_registered", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void clearRegIdParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            // Success here means the id was cleared, so the registered flag is set to false.
            // Sign-out follows regardless of status, but not when the response fails to parse:
            // the user is then told to check the connection.
            if (status.equals("success"))
                Utilities.savePreferences(activity, "pref_gcm_registered", false);
            else
                Utilities.savePreferences(activity, "pref_gcm_registered", true);

            // signOut is called on a new MainActivity instance and given this uploader's context.
            MainActivity mainActivity = new MainActivity();
            mainActivity.signOut(activity);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLocationUpdateParser(String result) {
        Log.e(TAG, "sendLocationUpdateParser");
        MyLocationUpdateControl myLocationUpdateControl;

        try {
            // An empty result, which is what postData returns after a caught failure, is treated
            // as an internet error instead of being parsed.
            if (!result.equals("")) {
                Log.e(TAG, "if");
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");

                if (status.equals("success")) {
                    Log.e(TAG, "isSendLocationUpdate: " + Utilities.isSendLocationUpdate);

                    // When updates were switched off while this request was in flight, a
                    // successful send stops the location service.
                    if (!Utilities.isSendLocationUpdate) {
                        Intent myLocationUpdateService = new Intent(activity, MyLocationUpdateService.class);
                        activity.stopService(myLocationUpdateService);
                    }
                } else {
                    // On a failed status, the server's message is shown with the current time if
                    // updates are still on; otherwise any notification is removed.
                    myLocationUpdateControl = new MyLocationUpdateControl();
                    if (Utilities.isSendLocationUpdate)
                        myLocationUpdateControl.showPushNotif(activity, jsonObject.getString("message"), Utilities.getCurrentDateTime());
                    else
                        myLocationUpdateControl.dismissPushNotif(activity);
                }
            } else {
                Log.e(TAG, "else");
                myLocationUpdateControl = new MyLocationUpdateControl();
                if (Utilities.isSendLocationUpdate)
                    myLocationUpdateControl.showPushNotif(activity, activity.getResources().getString(R.string.internet_error), Utilities.getCurrentDateTime());
                else
                    myLocationUpdateControl.dismissPushNotif(activity);
            }
        } catch (JSONException e) {
            // A non-empty body that is not JSON, or has no "status", is only logged and changes no
            // notification.
            e.printStackTrace();
        }
    }

    private void checkVersionParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");

            // Both "success" and "fail" go to the shared ChooseLogin.mLogin, which handles each
            // case; only other statuses count as a connection error.
            if (status.equals("success") || status.equals("fail")) {
                ChooseLogin.mLogin.filterResponse(activity, jsonObject);
            } else {
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void companyLoginParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");

            if (status.equals("success")) {
                // A successful login is handed to a new CompanyLogin instance, together with the
                // JSON object and this context.
                new CompanyLogin().filterResponse(jsonObject, activity);
            } else {
                // On failure the server's message is shown as is. A missing "message" key ends in
                // the catch, which shows the connection error.
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void independentLoginParser(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");

            if (status.equals("success")) {
                new IndependantLogin().filterResponse(jsonObject, activity);
            } else {
                // Same rule as companyLoginParser: the server's message is shown, and a missing
                // "message" falls through to the connection-error toast.
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
