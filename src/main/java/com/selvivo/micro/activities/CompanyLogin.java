/*
 * Checks the sign-in form, posts the typed values through an Uploader, and turns a successful
 * answer into stored preferences before opening MainActivity. post writes the values it sends into
 * static fields. filterResponse later stores those fields beside the id, display name and trip id
 * parsed from the answer, so the saved values are always those of the most recent post.
 * IndependantLogin reuses onCreate, onClick and post, and changes only the endpoint and the
 * company argument.
 */
package com.selvivo.micro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvivo.micro.R;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.ServiceUri;
import com.selvivo.micro.control.Uploader;
import com.selvivo.micro.control.Utilities;
import com.selvivo.micro.models.UserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Sign-in of a company driver: user name, password and company name. Uploader and ChooseLogin call
 * signInCompany and filterResponse on a new instance, so both work from the Context they are given.
 */
public class CompanyLogin extends AppCompatActivity implements View.OnClickListener {

    /**
     * What was sent with the last sign-in, saved once the answer is a success.
     */
    private static String typedUserName, typedPassword, typedCompanyName;

    protected TextView tvTitle;
    protected EditText etUserName, etPassword, etCompanyName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_login);
        // Kept as a field so a subclass can retitle the screen after this onCreate has run;
        // etCompanyName is kept for the same reason, and onClick reads its visibility.
        tvTitle = (TextView) findViewById(R.id.tv_title_action_bar);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // User name and company are trimmed but the password is not, so " ab " is sent as typed
        // for the password and as "ab" for the other two.
        String userName = etUserName.getText().toString().trim();
        String password = etPassword.getText().toString();
        String companyName = etCompanyName.getText().toString().trim();
        // The network check comes first, so an offline tap shows the connection message even with
        // empty fields; the company name is required only while its field is visible.
        if (!Utilities.isOnline(this))
            Toast.makeText(this, getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        else if (userName.equals("") || password.equals("")
                || (etCompanyName.getVisibility() == View.VISIBLE && companyName.equals("")))
            Toast.makeText(this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
        else
            signIn(userName, password, companyName);
    }

    /**
     * Hook that subclasses override to choose the endpoint; here the company name is passed on to
     * signInCompany.
     */
    protected void signIn(String userName, String password, String companyName) {
        signInCompany(this, userName, password, companyName);
    }

    public void signInCompany(Context context, String userName, String password, String companyName) {
        post(context, Keys.CALLER_COMPANY_LOGIN, ServiceUri.COMPANY_DRIVER_LOGIN_URL, userName, password, companyName);
    }

    /**
     * A null company name signs in an independent driver: no company_name is sent and "" is saved.
     */
    protected static void post(Context context, String caller, String url, String userName, String password, String companyName) {
        // Stored before the request goes out, so they are set by the time the answer is handled.
        typedUserName = userName;
        typedPassword = password;
        typedCompanyName = companyName == null ? "" : companyName;
        // The two lists are parallel, key i naming value i, e.g. [username, password,
        // company_name] with [u, p, c]. They are copied into ArrayLists because Arrays.asList is
        // fixed-size and add would throw.
        List<String> listKeys = new ArrayList<>(Arrays.asList("username", "password"));
        List<Object> listValues = new ArrayList<Object>(Arrays.asList(userName, password));
        // Only null leaves the key out; an empty company string is still sent.
        if (companyName != null) {
            listKeys.add("company_name");
            listValues.add(companyName);
        }
        new Uploader(context, caller, url, listKeys, listValues).execute();
    }

    public void filterResponse(JSONObject response, Context context) {
        UserModel user = new Gson().fromJson(response.toString(), UserModel.class);
        Utilities.savePreferences(context, Keys.PREF_DRIVER_ID, user.getId());
        Utilities.savePreferences(context, Keys.PREF_USER_NAME, typedUserName);
        Utilities.savePreferences(context, Keys.PREF_PASSWORD, typedPassword);
        Utilities.savePreferences(context, Keys.PREF_DISPLAY_NAME, user.getName());
        Utilities.savePreferences(context, Keys.PREF_COMPANY_NAME, typedCompanyName);
        // A null trip id is stored as -1.
        Utilities.savePreferences(context, Keys.PREF_USER_TRIP_ID, user.getTripId() == null ? -1 : user.getTripId());
        context.startActivity(new Intent(context, MainActivity.class));
        // Only a CompanyLogin context, IndependantLogin included, is finished; any other context
        // is left open.
        if (context instanceof CompanyLogin)
            ((Activity) context).finish();
        // The static ChooseLogin.mLogin, when set, is finished too, so going back from the main
        // screen does not return to the sign-in choice.
        if (ChooseLogin.mLogin != null)
            ChooseLogin.mLogin.finish();
    }
}
