// Stand-in for the Cast framework (not served here): the full-screen controller of cast playback.
// Nothing is rendered here.
package com.google.android.gms.cast.framework.media.widget;

import android.app.Activity;

/**
 * Extends plain Activity here, where the Cast SDK's extends AppCompatActivity.
 */
public class ExpandedControllerActivity extends Activity {
}
