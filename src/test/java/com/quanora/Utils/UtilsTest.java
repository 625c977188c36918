/*
 * Checks the device and app helpers in Utils, plus one URL helper in the browser's Util, against
 * values set through Robolectric. Those values come from the build brand, model and tags, the UI
 * mode, secure settings, Wi-Fi info and the app_config shared preferences. ShadowBuild values set
 * earlier in a test stay set for the rest of that test. So each step overrides only what it needs,
 * and every check must follow the latest values.
 */
package com.quanora.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.quanora.browser.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void boxesAreClassifiedByBrandModelAndTags() {
        // The default Robolectric build matches none of the box checks and is not a TV device.
        assertFalse(Utils.isSkyBox() || Utils.isSwisscomBox() || Utils.isAviqBox() || Utils.isATVDevice(context));

        ShadowBuild.setBrand("Sky");
        ShadowBuild.setModel("Sky TV Stick");
        assertTrue(Utils.isSkyBox());
        // The same brand and model must also count as UHD.
        assertTrue(Utils.isUHD(context));

        ShadowBuild.setBrand("Swisscom");
        ShadowBuild.setModel("IP2000");
        assertTrue(Utils.isSwisscomBox());
        assertFalse(Utils.isSkyBox());

        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setModel("MiBox3");
        assertTrue(Utils.isXiaomiMiBox4k());
        ShadowBuild.setModel("MIBOX");
        // MiBox3 counts as the 4K model but MIBOX does not, so this check is not a
        // case-insensitive prefix match.
        assertFalse(Utils.isXiaomiMiBox4k());

        ShadowBuild.setBrand("Amlogic");
        ShadowBuild.setModel("HM8");
        // This brand and model pair makes a TV device without any change to the UI mode.
        assertTrue(Utils.isATVDevice(context));

        ShadowBuild.setBrand("generic");
        ShadowBuild.setModel("generic");
        // With brand and model reset to generic, only an entry in the comma-separated tag list
        // identifies the box. That box also counts as a TV device.
        ShadowBuild.setTags("release-keys,aviq");
        assertTrue(Utils.isAviqBox());
        assertTrue(Utils.isATVDevice(context));
    }

    @Test
    public void televisionUiModeMakesATvDevice() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Television UI mode is enough on its own, with the build left at its defaults.
        shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        assertTrue(Utils.isATVDevice(context));
    }

    @Test
    public void partnerAndEnvironmentAreStoredInAppConfig() {
        // With no stored config, the default partner code, production mode and the default
        // environment apply.
        assertEquals("HOLLY", Utils.getPartnerCode(context));
        assertTrue(Utils.isProd(context));
        assertEquals(Environment.SKY, Utils.getEnvironment(context));

        // commit writes synchronously, so the next read sees the new partner code, and that code
        // selects the deep-link scheme.
        context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString(Utils.INTENT_PARAM_PARTNER_CODE, "SKY").commit();
        assertEquals("quanora-sky", Utils.getDeepLinkScheme(context));

        // The URL's host selects the environment, and the environment selects the main colour.
        Utils.setEnvironmentByUrl(context, "https://sport.sky.ch/de/live");
        assertEquals(Environment.SKY_SPORT, Utils.getEnvironment(context));
        assertEquals("#00a651", Utils.getHexaMainColor(context));

        // The app's own deep links leave the stored environment as it is.
        Utils.setEnvironmentByUrl(context, "quanora-sky://link/home");
        assertEquals(Environment.SKY_SPORT, Utils.getEnvironment(context));
        Utils.setEnvironmentByUrl(context, "https://www.hollystar.ch/fr");
        assertEquals(Environment.HOLLYSTAR, Utils.getEnvironment(context));
        // An unknown name falls back to the default environment rather than null.
        assertEquals(Environment.SKY, Utils.getEnvironmentByString("unknown"));
        assertEquals(Environment.SKY_STORE, Utils.getEnvironmentByString("store"));
    }

    @Test
    public void uuidIsTheWifiMacOrTheAndroidIdWhenTheMacIsHidden() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // This MAC is the fixed value Android reports when the real address is hidden, so the UUID
        // must fall back to ANDROID_ID.
        shadowOf(wifiManager.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
        assertEquals("a1b2c3d4", Utils.getUUID(context));
    }

    @Test
    public void isoCodesAndSizesAreFormattedForDisplay() {
        // Three-letter codes, including the bibliographic form ger, map to two-letter languages;
        // an unknown code gives null.
        assertEquals("de", Utils.getLocaleByIsoCode("ger").getLanguage());
        assertEquals("fr", Utils.getLocaleByIsoCode("fra").getLanguage());
        assertNull(Utils.getLocaleByIsoCode("xyz"));
        // 2^41 bytes divided by 1024 three times is 2048. It is shown with an apostrophe as the
        // thousands separator and GB as the unit. 512 gets no unit, and zero gives the empty
        // string.
        assertEquals("2'048GB", Utils.FormatSize(2_199_023_255_552L));
        assertEquals("512", Utils.FormatSize(512));
        assertEquals("", Utils.FormatSize(0));
    }

    @Test
    public void aLinksUrlIsDecodedUntilItStaysTheSameAndKeepsAPercentSignThatStartsNoEscape() {
        String url = "http://localhost:18480/web/sky/en/films?title=Nightfall 50%";
        // Encoded twice, the URL needs two decode rounds before it stops changing. The final %
        // starts no valid escape and must survive decoding unchanged, along with the space.
        assertEquals(url, Util.decodeUrl(Uri.encode(Uri.encode(url))));
    }
}
