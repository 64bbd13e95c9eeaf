package com.jaldazo.visiondroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.garmerex.lib.StatsManager;

/**
 * The splash screen that is shown on startup
 */
public class VTSplashView extends Activity {

    public Context mContext = this;
    
    public volatile boolean ApplicationFinished = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs on every creation of the splash screen, before any layout is shown.
        StatsManager.registerDevice(this);
        
        // requestWindowFeature must be called before setContentView or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_view);
        
        // Starts the main screen 1500 ms after creation, unless the splash was left first, and
        // closes the splash so it is not in the back stack; the Handler runs on the main thread.
        new Handler().postDelayed(new Runnable(){
        	@Override
        	public void run(){
        		if (ApplicationFinished) return;
        		Intent mainIntent = new Intent(mContext, VTMain.class);
                startActivity(mainIntent);
                finish();
        	}
        }, 1500);
    }
    
    @Override
    protected void onDestroy() {
    	ApplicationFinished = true;
    	super.onDestroy();
    }
    
}
