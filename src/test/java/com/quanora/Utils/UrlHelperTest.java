/*
 * Checks how UrlHelper builds URLs from the app environment it stores for a context: the API base,
 * the per-brand web and TV app templates, and the static URL. It also checks how phoenix pages are
 * recognised and how a local address template is filled. Robolectric gives each test a fresh
 * application, so the stored environment starts at PROD. Every setAppEnvironment call inside a
 * test changes all later lookups in that test.
 */
package com.quanora.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlHelperTest {
    private static final String BASE = "http://localhost:18480/";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void apiBaseUrlFollowsTheStoredAppEnvironment() {
        // With nothing stored, the environment is PROD, whose URLs carry no environment prefix.
        // STAGING, DEV and PROD_PHOENIX insert staging/, dev/ and phoenix/ before api/.
        assertEquals(AppEnvironment.PROD, UrlHelper.getAppEnvironment(context));
        assertEquals(BASE + "api/", UrlHelper.getApiBaseUrl(context));
        UrlHelper.setAppEnvironment(context, AppEnvironment.STAGING);
        assertEquals(BASE + "staging/api/", UrlHelper.getApiBaseUrl(context));
        UrlHelper.setAppEnvironment(context, AppEnvironment.DEV);
        assertEquals(BASE + "dev/api/", UrlHelper.getApiBaseUrl(context));
        UrlHelper.setAppEnvironment(context, AppEnvironment.PROD_PHOENIX);
        assertEquals(BASE + "phoenix/api/", UrlHelper.getApiBaseUrl(context));
    }

    @Test
    public void brandsGetTheirOwnWebAndTvAppsOutsidePhoenix() {
        // Templates keep %s placeholders for the language and then the version. Formatting the
        // sport template with fr and 4.5.8 yields web/sport/fr?version=4.5.8.
        assertEquals(BASE + "web/sport/fr?version=4.5.8",
                String.format(UrlHelper.getSkyWebAppUrl(context, Environment.SKY_SPORT), "fr", "4.5.8"));
        assertEquals(BASE + "web/sky/%s?version=%s", UrlHelper.getSkyWebAppUrl(context, Environment.HOLLYSTAR));
        assertEquals(BASE + "tv/store/%s", UrlHelper.getSkyTvAppUrl(context, Environment.SKY_STORE));
        // A null brand still yields a template, using the default path segment, rather than
        // failing.
        assertEquals(BASE + "tv/sky/%s", UrlHelper.getSkyTvAppUrl(context, null));
        assertEquals(BASE + "web/show/%s", UrlHelper.getSkyWebAppBaseUrl(context, Environment.SKY_SHOW));

        UrlHelper.setAppEnvironment(context, AppEnvironment.STAGING);
        // Under STAGING the brand segment stays and staging/ is prefixed; the static URL gets the
        // same prefix.
        assertEquals(BASE + "staging/tv/show/%s", UrlHelper.getSkyTvAppUrl(context, Environment.SKY_SHOW));
        assertEquals(BASE + "staging/static/", UrlHelper.getServerStaticUrl(context));

        UrlHelper.setAppEnvironment(context, AppEnvironment.PROD_PHOENIX);
        // Under PROD_PHOENIX the brand no longer changes the path: the TV template drops the brand
        // segment and the web base has no trailing slash. The static URL carries no environment
        // prefix here, unlike under STAGING.
        assertEquals(BASE + "phoenix/tv/%s", UrlHelper.getSkyTvAppUrl(context, Environment.SKY_SPORT));
        assertEquals(BASE + "phoenix/web", UrlHelper.getSkyWebAppBaseUrl(context, Environment.SKY_SPORT));
        assertEquals(BASE + "static/", UrlHelper.getServerStaticUrl(context));
    }

    @Test
    public void phoenixPagesAreRecognisedByTheirBaseUrl() {
        assertTrue(UrlHelper.isPhoenixUrl(context, BASE + "phoenix/web/de/home"));
        assertFalse(UrlHelper.isPhoenixUrl(context, BASE + "web/sky/de"));
        // A null URL must be answered false rather than throwing.
        assertFalse(UrlHelper.isPhoenixUrl(context, null));
    }

    @Test
    public void localAddressPortDependsOnWebsiteAndPhoenix() {
        String template = "http://[ADRESS_IP]:[PORT]/";
        // The port depends on both flags, with a different port for each of the four combinations.
        // The address placeholder gets the same value every time.
        assertEquals("http://10.164.116.73:12867/", UrlHelper.formatLocalAddress(template, true, false));
        assertEquals("http://10.164.116.73:3000/", UrlHelper.formatLocalAddress(template, true, true));
        assertEquals("http://10.164.116.73:6122/", UrlHelper.formatLocalAddress(template, false, false));
        assertEquals("http://10.164.116.73:51363/", UrlHelper.formatLocalAddress(template, false, true));
    }
}
