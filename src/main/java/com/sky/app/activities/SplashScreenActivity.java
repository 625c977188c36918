/*
 * Shows the version name and code for two seconds, then hands over to MobileActivity. On Android
 * TV devices it forwards straight to TvActivity without loading a layout.
 */
package com.sky.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.batch.android.Batch;
import com.quanora.Utils.Utils;
import com.quanora.browser.utility.Util;
import com.sky.app.R;

public class SplashScreenActivity extends Activity {
	public TextView myTextView;
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if(Utils.isATVDevice(this)){
            Intent intent = new Intent(this, TvActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            setContentView(R.layout.activity_splash);
            // Holds Batch in-app messages back until MobileActivity.onStart switches
            // do-not-disturb off and shows the pending one.
            Batch.Messaging.setDoNotDisturbEnabled(true);
            init();

        }
    }

	private void init(){
        myTextView = findViewById(R.id.versionText);
        myTextView.setText(Util.getVersionName(this));

        myTextView = findViewById(R.id.versionCode);
        myTextView.setText(Util.getVersionCode(this));
        // Finishing right after starting MobileActivity removes the splash from the back stack, so
        // Back never returns to it.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                Intent mainIntent = new Intent(SplashScreenActivity.this, MobileActivity.class);
                SplashScreenActivity.this.startActivity(mainIntent);
                SplashScreenActivity.this.finish();
            }
        }, 2000);
	}
}
