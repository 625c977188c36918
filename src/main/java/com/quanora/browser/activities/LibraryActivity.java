/*
 * Shows a single button on the library screen; tapping it turns the button text white, starts
 * MobileActivity with the deep link "<scheme>://link/home" as its data, and finishes this
 * activity. The scheme comes from Utils.getDeepLinkScheme. If no activity can handle the intent,
 * the error is logged and this screen stays open. getNewIntent builds an intent that opens this
 * activity again.
 */
package com.quanora.browser.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.quanora.Utils.Utils;
import com.quanora.browser.R;

public class LibraryActivity extends Activity {

    protected Button btnTxt;

    /**
     * Sets up the online library button, which opens the mobile home
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("myLog", "com.quanora.browser.activities.LibraryActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        btnTxt = findViewById(R.id.onlineLibrary);
        btnTxt.setTextColor(Utils.getMainColor(this));
        // A null transformation method turns off the button's default all-caps text.
        btnTxt.setTransformationMethod(null);
        btnTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnTxt.setTextColor(Color.WHITE);
                try {
                    Intent intent = getMobileActivityIntent();
                    // The intent targets MobileActivity explicitly; the data URI only tells it
                    // which page to open.
                    intent.setData(Uri.parse(Utils.getDeepLinkScheme(getApplicationContext()) + "://link/home"));
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException e) {
                    Log.e("myLog", "Could not create the new Intent");
                }
            }
        });
    }

    protected Intent getMobileActivityIntent()
    {
        return new Intent(this, MobileActivity.class);
    }
    /** Get Library Activity Intent **/
    protected Intent getNewIntent() {
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }
}
