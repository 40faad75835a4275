/*
 * Screen where a driver replaces their password by entering the old one, a new one and a
 * confirmation. Tapping save or pressing Enter on the confirmation field leads to submit, which
 * checks connectivity, filled fields and matching entries before changePassword posts the old
 * password, the new one and the saved driver id as JSON through GetApiResponse. The reply reaches
 * filterResponse. On success it stores the new password in preferences, opens MainActivity and
 * closes this screen. Otherwise it shows the server's message. The progress dialog field is
 * created per request and dismissed by whichever callback answers.
 */
package com.selvivo.micro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.selvivo.micro.R;
import com.selvivo.micro.control.GetApiResponse;
import com.selvivo.micro.control.ServiceUri;
import com.selvivo.micro.control.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {

    private EditText etOldPassword, etNewPassword, etConfirmNewPassword;
    private TextView tvSave, tvTitle;
    private ImageView ivNavigate;
    private ProgressDialog dialog;

    private String TAG = "ChangePasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        init();
    }

    /**
     * Wires the two triggers, Enter on the confirmation field and a tap on save, to the same
     * submit path.
     */
    private void init() {

        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        etConfirmNewPassword = (EditText) findViewById(R.id.et_confirm_new_password);
        etConfirmNewPassword.setOnEditorActionListener(this);

        tvSave = (TextView) findViewById(R.id.tv_submit);
        tvSave.setOnClickListener(this);
    }

    private void submit() {

        // Hides the soft keyboard first; any failure here, such as having no focused view, is
        // swallowed so validation still runs.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        if(Utilities.isOnline(this)) {
            // Emptiness is tested on the untrimmed text, so a field holding only spaces counts as
            // filled here.
            if (!etNewPassword.getText().toString().equalsIgnoreCase("") && !etOldPassword.getText().toString().equalsIgnoreCase("")
                    && !etConfirmNewPassword.getText().toString().equalsIgnoreCase("")) {
                // Entries are compared after trimming, so "abc " and "abc" match, and the trimmed
                // value is what gets sent.
                if (etNewPassword.getText().toString().trim().equals(etConfirmNewPassword.getText().toString().trim())) {
                    changePassword(this, etNewPassword.getText().toString().trim());
                } else {
                    Toast.makeText(this, getResources().getString(R.string.change_pass_msg), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
     }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, then builds the JSON body and queues the POST; the callbacks below
     * dismiss the dialog.
     */
    private void changePassword(final Activity activity, final String password) {
        SharedPreferences mPref = PreferenceManager.getDefaultSharedPreferences(this);
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.please_wait));
        dialog.show();
        try {
            JSONObject jsonObject = new JSONObject();
            // The old password is sent as typed, without trimming, unlike the new one.
            jsonObject.put("oldpassword", etOldPassword.getText().toString());
            jsonObject.put("newpassword", password);
            // The driver id falls back to 0 when no id has been saved.
            jsonObject.put("id", mPref.getInt("pref_driver_id", 0));

            Log.e(TAG, "CHANGE_PASSWORD_URL: " + ServiceUri.CHANGE_PASSWORD_URL);

            GetApiResponse getApiResponse = new GetApiResponse(Request.Method.POST, ServiceUri.CHANGE_PASSWORD_URL, jsonObject, ChangePasswordActivity.this
                    , new GetApiResponse.OnSuccessListenerResponse() {
                @Override
                public void onSuccessResponse(JSONObject responseDislpay) {
                    // The dialog is dismissed and the reply handled only when a non-null response
                    // arrives.
                    if (responseDislpay != null) {
                        dialog.dismiss();
                        filterResponse(activity, password, responseDislpay);
                    }
                }
            }, new GetApiResponse.OnErrorListenerResponse() {
                @Override
                public void onErrorResponse(String error) {
                    dialog.dismiss();
                    // Connectivity is checked again to tell a server failure from a dropped
                    // connection in the message shown.
                    if (Utilities.isOnline(ChangePasswordActivity.this))
                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.server_error),
                                Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ChangePasswordActivity.this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
                }
            });

            getApiResponse.addRequest();

        } catch (Exception e) {
        }
    }

    /**
     * Interprets the change-password reply, where status decides the outcome and message carries
     * the server's explanation on failure.
     */
    private void filterResponse(Activity activity, String password, JSONObject responseDisplay) {
        Log.e(TAG, "filterResponse: " + responseDisplay.toString());
        if (responseDisplay != null) {
            try {
                // Storing the new password keeps pref_password in step with the server, because
                // ChooseLogin.checkUser reads it for automatic sign-in.
                if (responseDisplay.getString("status").equalsIgnoreCase("success")) {
                    Utilities.savePreferences(activity, "pref_password", password);
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.password_changed_successfully),
                            Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                    finish();
                } else {
                    // A reply lacking status or message throws JSONException and ends in the
                    // generic server-error toast below.
                    Toast.makeText(this, responseDisplay.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Enter key calls here on key down and again on key up; it submits once.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
            submit();
        return true;
    }

    /**
     * Both the save button and the navigation image are routed here by view id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_submit)
            submit();
        else if(view.getId() == R.id.iv_navigate)
            finish();
    }
}
