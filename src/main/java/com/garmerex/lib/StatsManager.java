/*
 * Builds statistics requests and sends them as HTTP GETs to statsUrl through AsyncHttpClient.
 * registerDevice reports device details with mode "register" and registerPage reports a page name
 * with mode "page". Both send the same kind of device id, taken from ANDROID_ID and passed through
 * CacheManager.getHash, and both drop any Exception, so a failed report does not reach the caller.
 */
package com.garmerex.lib;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import x.lib.AsyncHttpClient;
import x.lib.CacheManager;
import x.lib.Dimension;
import x.type.HttpParams;

/**
 * Sends page views and device statistics to the stats server
 */
public class StatsManager implements ApplicationInterface {
	
	public static void registerDevice(Context context) {
		
		try
		{
			String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			
			// With no ANDROID_ID, the id falls back to a timestamp, so each call then reports as a
			// different device.
			if(device_id == null) {
				device_id = "NOID" + System.currentTimeMillis();
			}
			
			device_id = CacheManager.getHash(device_id);
			
			String country = context.getResources().getConfiguration().locale.getCountry();
			String device_version = Build.VERSION.RELEASE;
			String app_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			
			String idiom = "android";
			Dimension mDimension = new Dimension(context);
			
			// Sent as width x height, for example "1080x1920".
			String screenSize = mDimension.getScreenWidth() + "x" + mDimension.getScreenHeight();
			String screenDensity = mDimension.getScreenDensity() + "";
			
			String manufacturer = Build.MANUFACTURER + " " + Build.MODEL;
			
			HttpParams mParams = new HttpParams(
					new String[]{"mode","register"}, 
					new String[]{"device_id",device_id},
					new String[]{"country",country},
					new String[]{"app_version",app_version},
					new String[]{"device_version",device_version},
					new String[]{"idiom", idiom},
					new String[]{"screen_size", screenSize},
					new String[]{"screen_density", screenDensity},
					new String[]{"manufacturer", manufacturer}
				);
			
			// A null third argument is passed, so the response is not read here.
			new AsyncHttpClient().get(statsUrl, mParams, null);
		}
		catch(Exception e) {
			// Statistics are best effort; failures are ignored
		}
		
	}
	
	public static void registerPage(String page_name, Context context) {
		
		try
		{		
			String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			
			// Same fallback as in registerDevice, so page views without ANDROID_ID are not linked
			// to one device.
			if(device_id == null) {
				device_id = "NOID" + System.currentTimeMillis();
			}
			
			device_id = CacheManager.getHash(device_id);
			
			HttpParams mParams = new HttpParams(
					new String[]{"mode","page"}, 
					new String[]{"name",page_name},
					new String[]{"device_id",device_id}
					);
			
			new AsyncHttpClient().get(statsUrl, mParams, null);
		}
		catch(Exception e) {
			// Statistics are best effort; failures are ignored
		}
	}

}
