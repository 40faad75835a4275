package com.selvivo.micro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.selvivo.micro.activities.ChooseLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    private ChooseLogin start(boolean grant) {
        ChooseLogin activity = Robolectric.buildActivity(ChooseLogin.class).setup().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        if (grant)
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return activity;
    }

    @Test
    public void chooseLoginShowsPagerAndBothButtons() {
        ChooseLogin activity = start(true);
        ViewPager pager = activity.findViewById(R.id.choose_type_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.btn_company_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_dependent_login).isShown());
    }
}
