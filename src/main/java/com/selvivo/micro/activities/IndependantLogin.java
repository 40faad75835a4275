/*
 * Reuses the company sign-in screen with the company field hidden and a different endpoint.
 */
package com.selvivo.micro.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.selvivo.micro.R;
import com.selvivo.micro.control.Keys;
import com.selvivo.micro.control.ServiceUri;

/**
 * Sign-in of an independent driver: user name and password, no company.
 */
public class IndependantLogin extends CompanyLogin {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.independent_login);
        // GONE also makes onClick skip the company check, which applies only while the field is
        // visible.
        etCompanyName.setVisibility(View.GONE);
    }

    @Override
    protected void signIn(String userName, String password, String companyName) {
        signInIndependent(this, userName, password);
    }

    public void signInIndependent(Context context, String userName, String password) {
        // Passing null rather than "" makes post send no company_name key and store an empty
        // company.
        post(context, Keys.CALLER_INDEPENDENT_LOGIN, ServiceUri.INDEPENDANT_DRIVER_LOGIN_URL, userName, password, null);
    }
}
