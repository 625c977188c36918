package com.quanora.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void apiBaseUrlFollowsTheStoredAppEnvironment() {
        assertEquals(AppEnvironment.PROD, UrlHelper.getAppEnvironment(context));
        assertEquals("http://localhost:18480/api/", UrlHelper.getApiBaseUrl(context));
        UrlHelper.setAppEnvironment(context, AppEnvironment.STAGING);
        assertEquals("http://localhost:18480/staging/api/", UrlHelper.getApiBaseUrl(context));
        UrlHelper.setAppEnvironment(context, AppEnvironment.PROD_PHOENIX);
        assertEquals("http://localhost:18480/phoenix/api/", UrlHelper.getApiBaseUrl(context));
    }
}
