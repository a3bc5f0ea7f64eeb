/*
 * Registers the device for push messages and reports its details to a push server. The constructor
 * stores the context in a static field and builds the server base URL from the game id. It then
 * reads the project number from the manifest meta-data and passes it to C2DMessaging.register.
 * updateServerWithDeviceData later reads that static context, copies device facts into static
 * fields of C2DMReceiver and sends them as one GET query string, so a constructor call must come
 * first.
 */
package com.nornelor.game;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.c2dm.C2DMessaging;
import com.nornelor.pn.PushNotificationActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class C2DMRegister {

	/**
	 * Static so that the static updateServerWithDeviceData can reach it; it is null until a
	 * C2DMRegister is constructed.
	 */
	private static Context context ;
	/**
	 * Overwritten by each constructor call, so the last game id wins; while empty, the built path
	 * starts with baseUrl, and new URL throws MalformedURLException, which is logged.
	 */
	public static  String IP_URL = "";
	public static final String baseUrl = "enterDetailsAndroid.php?" ;
	
	public C2DMRegister(Context contextActivity, String gameId) {
		IP_URL = "http://global.pushserver.example/" + gameId + "/" ;

		context = contextActivity;
		// Fetch project number from meta data
		String projectNumber = "";
		try {
		    ApplicationInfo ai = contextActivity.getPackageManager().getApplicationInfo(contextActivity.getPackageName(), PackageManager.GET_META_DATA);
		    // Every '|' is removed from the manifest value; a missing metaData bundle or key
		    // raises NullPointerException, which is caught, leaving projectNumber empty, and that
		    // empty value is still passed to register.
		    projectNumber = ai.metaData.getString("com.nornelor.pn.projectNum").replace("|", "");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("C2DMRegister", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e("C2DMRegister", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
    	Log.i("C2DMRegister", "Project Number " +projectNumber);
		C2DMessaging.register(contextActivity, projectNumber);
	}


	public static  void updateServerWithDeviceData()
	{
		// The ANDROID_ID value goes into the field named IMEI and is sent as the imi parameter.
		C2DMReceiver.IMEI = Settings.Secure.getString(    context.getContentResolver(), Settings.Secure.ANDROID_ID);    
		// Spaces in manufacturer and model become underscores before they enter the query string;
		// no other encoding is applied to any value.
		C2DMReceiver.MANUF = Build.MANUFACTURER.replace(' ', '_');
		C2DMReceiver.MODEL = Build.MODEL.replace(' ', '_');
		C2DMReceiver.OSVER = Build.VERSION.RELEASE;
		C2DMReceiver.SDKVER = Build.VERSION.SDK;
		// If getInstance returns null, getVersionName catches the resulting exception and APPVER
		// becomes null.
		C2DMReceiver.APPVER = getVersionName(PushNotificationActivity.getInstance(),PushNotificationActivity.class );

		Log.i("C2DMRegister","Device IMEI / MEID NO  :"	+C2DMReceiver.IMEI );
		Log.i("C2DMRegister","Device Manufacturer    :"+C2DMReceiver.MANUF);
		Log.i("C2DMRegister","Device Model\t\t\t :"+C2DMReceiver.MODEL);
		Log.i("C2DMRegister","Device AND OS Ver    :"+C2DMReceiver.OSVER);
		Log.i("C2DMRegister","Device SDK Ver\t\t\t :"+C2DMReceiver.SDKVER);
		Log.i("C2DMRegister","Device APK Ver\t\t\t :"+C2DMReceiver.APPVER);
		Log.i("C2DMRegister","Device Reg ID\t\t\t :"+C2DMReceiver.REGID);
		Log.i("C2DMRegister"," Locale " + Locale.getDefault());

		// Example:
		// "<IP_URL>enterDetailsAndroid.php?app=1.0&dev=Model_X&os=4.0&reg=<id>&imi=<id>&manf=Maker&sdk=14&lan=en_US&gid=1".
		String path = 	IP_URL +
		baseUrl+ 
		"app="	+C2DMReceiver.APPVER 	+  
		"&dev="	+C2DMReceiver.MODEL 	+ 
		"&os="	+C2DMReceiver.OSVER 	+
		"&reg="	+C2DMReceiver.REGID 	+
		"&imi="	+C2DMReceiver.IMEI   	+     
		"&manf="	+C2DMReceiver.MANUF   	+ 
		"&sdk="	+C2DMReceiver.SDKVER 	+
		"&lan="	+ Locale.getDefault()	+
		"&gid=1";

		Log.i("C2DMRegister","PATH : " +path );
		try
		{
			URL   url = new URL(path);
			HttpURLConnection  urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(true);
			urlConnection.connect();
			// getResponseCode waits for the reply; for an error status, getInputStream below
			// throws IOException, which the outer catch logs.
			int responseCode=urlConnection.getResponseCode();
			Log.i("C2DMRegister "," Response code of Connection " + responseCode);
			InputStream inputStream=urlConnection.getInputStream();
			try {
				// A single read of up to 3072 bytes is logged; trim strips the unused zero bytes
				// at the end of the buffer.
				byte[] buffer=new byte[3072];
				inputStream.read(buffer);
				String s=new String(buffer).trim();
				Log.i("Buffer ",s + "");
			} finally {
				// Runs even when reading fails, so the stream and connection are released on every
				// path past getInputStream.
				inputStream.close();
				urlConnection.disconnect();
			}
		}
		catch (MalformedURLException  MFE) {
			Log.i("C2DMRegister","MalformedURLException"+MFE);
			MFE.printStackTrace();
		}	
		catch (IOException  IOE) {
			Log.i("C2DMRegister","IOException"+IOE);
			IOE.printStackTrace();
		}			

	}


	private static String  getVersionName(Context context, Class class_name)
	{
	    // Returns null when the lookup fails, unlike the activity's copy, which returns
	    // "versionNotSet".
	    String version = null;
		try
		{
		    // The ComponentName serves only to obtain the package name for getPackageInfo.
		    ComponentName comp = new ComponentName(context, class_name); 	
		    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    version =pinfo.versionName; 
		}
		catch(Exception e){
			Log.i("C2DMRegister","getVersionName " +e);
		}
		return version; 
	 }


}
