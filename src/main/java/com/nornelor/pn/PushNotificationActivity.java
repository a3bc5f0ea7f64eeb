/*
 * Main Unity activity that hooks push-notification handling into the game. onCreate reads the app
 * id from manifest meta-data and builds the acknowledgement URL. It records itself in the static
 * mainActivity, and when launched with a "push" extra it parses the payload and sends an
 * acknowledgement on a background thread; it then constructs C2DMRegister to register for push.
 * onNewIntent handles later intents the same way, but only while the static isPushRecd flag is
 * true. The static appId, also read by getServerDateTime, and mainActivity are written only in
 * onCreate, so earlier callers see empty or null values.
 */
package com.nornelor.pn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.nornelor.game.C2DMRegister;
import com.muzhiwan.embed.sdk.PopUtils;
import com.muzhiwan.embed.utils.SDKUtils;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PushNotificationActivity extends UnityPlayerActivity {
	
	
	/**
	 * Set in onCreate and returned by getInstance; C2DMRegister reads it through getInstance to
	 * look up the version name.
	 */
	public static PushNotificationActivity mainActivity= null;
	/**
	 * onNewIntent acts only while this is true and clears it; onCreate also clears it after
	 * handling a push extra.
	 */
	public static boolean isPushRecd=false;
	/**
	 * Static so that the static getServerDateTime can use it; empty until onCreate, and null if
	 * the meta-data key is absent, since the bundle lookup then returns null.
	 */
	static String appId = "" ;
	public static String PN_REG_ID = "";

	/**
	 * Base acknowledgement URL ending in '?', so query parameters are appended directly.
	 */
	String ackURL ="";
	
	
	/**
	 * Returned by GetUDID; replaced with the ANDROID_ID in onCreate.
	 */
	String UDID= "UDID not set";
	String VERSION = "versionNotSet";
	
	// Resolves resources through the base context, falling back to the default lookup
	@Override
	public Resources getResources() {
	    Resources resources;
	    try {
	        // Resolved by reflection on each call; any failure, including an exception thrown
	        // inside getBaseContext, falls back to the superclass lookup.
	        Method method = getClass().getMethod("getBaseContext");
	        Context ctx = (Context) method.invoke(this);
	        resources = ctx.getResources();
	    } catch (Exception e) {
	        e.printStackTrace();
	        resources = super.getResources();
	    }       
	    return resources;
	}

	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		try {
		    ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    // With no meta-data, metaData is null and this throws NullPointerException, which is
		    // caught, so appId keeps its previous value.
		    appId = ai.metaData.getString("com.nornelor.pn.AppId");
		} catch (PackageManager.NameNotFoundException e) {
		    System.out.println("Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
		    System.out.println("Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		// A failed read above puts "" or "null" into this path.
		ackURL   = "http://global.pushserver.example/" + appId + "/"  + "enterNotifyPushAndroid.php?";
	    super.onCreate(savedInstanceState);
	    PopUtils.xiaozemaliya(this);
	    SDKUtils.setUnCaughtHandler(PushNotificationActivity.this);
	    System.out.println("here in  PushNotificationActivity for push notification.........");
	    
	    
	    // Must be set before getVersionName below, which passes getInstance() as its context.
	    mainActivity = this;
	    
	    
	    Intent intent = this.getIntent();  
	    System.out.println("here in oncreate................." +intent.getBooleanExtra("push", false));
	    System.out.println("payload>>" +intent.getStringExtra("payload"));
	    
	  
	    UDID = Settings.Secure.getString(    getContentResolver(), Settings.Secure.ANDROID_ID);    
	    VERSION = 	getVersionName(PushNotificationActivity.getInstance(),PushNotificationActivity.class );

	    if( intent.getBooleanExtra("push",false))
	    {
	    	String payload = intent.getStringExtra("payload");
	    	// With the extra cleared and stored back, a later getIntent no longer reports a push.
	    	intent.putExtra("push", false);
	    	setIntent(intent);
	  
	    	// The payload is '*'-separated: field 2 is an int, fields 1, 3, 4 and 5 are skipped,
	    	// field 6 is the optional URL and field 7 the optional int id. "a*1*b*c*d*u*42" gives
	    	// appORborwser 1, browserURL "u", pn_id 42. Consecutive '*' count as one separator,
	    	// which shifts positions. A null payload, fewer than five fields or a non-numeric
	    	// field is logged and not acknowledged.
	    	try {
	    	StringTokenizer stoken = new StringTokenizer(payload, "*");
	    	int pn_id = 0;
	    	stoken.nextToken();
	    	int appORborwser = Integer.parseInt(stoken.nextToken());
	    	stoken.nextToken();
	    	stoken.nextToken();
	    	stoken.nextToken();
	    	String browserURL = "";
	    	if(stoken.hasMoreTokens()){
	    		browserURL = stoken.nextToken();
	    	}
	    	if(stoken.hasMoreTokens()){
		    	pn_id = Integer.parseInt(stoken.nextToken());
		    }

	    	System.out.println("Playload parsing>> appORborwser:" +appORborwser + " pnId:" +pn_id +" browserURL:" +browserURL);
	    	String deviceID = Settings.Secure.getString(    getContentResolver(), Settings.Secure.ANDROID_ID);    
	        UDID	= deviceID;
	        System.out.println("sending from oncreate.....deviceID :: "+deviceID);
	        String ackURLTemp = ackURL + 
	   		"imi="	+	deviceID +
			"&pid="	+	pn_id +
			"&flag=1&gid=1";
	    	
	    	setIntent(new Intent());
	        // Returns at once because the request runs on its own thread, so onCreate goes on to
	        // registration without waiting.
	        PushNotificationActivity.connectAndSendDataData(ackURLTemp);
	    	} catch (NullPointerException | NoSuchElementException | NumberFormatException e) {
	    		System.out.println("Payload not parsed, no acknowledgement: " + e);
	    	}
	     	// Cleared whether or not the payload parsed.
	     	isPushRecd= false;
	     	
	    }
	    // Runs on every onCreate, including activity recreation, so registration repeats each
	    // time.
	    new C2DMRegister(PushNotificationActivity.this,appId); 
	}	

	
	

	@Override 
	protected void onNewIntent(Intent intent) { 
		// super.onNewIntent leaves getIntent unchanged; only the setIntent calls below replace it.
		super.onNewIntent(intent); 
	    System.out.println("onNewIntent -- Pn clicked................."+isPushRecd);
	    
	    // Acts only when isPushRecd is true. It is cleared first, so each set of the flag yields
	    // at most one acknowledgement. A null or unparsable payload is not acknowledged.
	    if(isPushRecd){
	    	isPushRecd = false;
	    	String payload = intent.getStringExtra("payload");
	    	intent.putExtra("push", false);
	    	setIntent(intent);

	    	
	    	// The null check here means the catch below needs no NullPointerException case, unlike
	    	// the one in onCreate.
	    	if(payload != null){
	    	
		    	//Parse
		    	try {
		    	// Parsed with the same '*' layout as in onCreate.
		    	StringTokenizer stoken = new StringTokenizer(payload, "*");
		    	int pn_id = 0;
		    	stoken.nextToken();
		    	int appORborwser = Integer.parseInt(stoken.nextToken());
		    	stoken.nextToken();
		    	stoken.nextToken();
		    	stoken.nextToken();
		    	String browserURL = "";
		    	if(stoken.hasMoreTokens()){
		    		browserURL = stoken.nextToken();
		    	}
		    	if(stoken.hasMoreTokens()){
			    	pn_id = Integer.parseInt(stoken.nextToken());
			    }

		    	System.out.println("Playload parsing>> appORborwser:" +appORborwser + " pnId:" +pn_id +" browserURL:" +browserURL);
		    	String deviceID = Settings.Secure.getString(    getContentResolver(), Settings.Secure.ANDROID_ID);    
		        System.out.println("sending from onNewIntent.....deviceID :: "+deviceID);
		        String ackURLTemp = ackURL + 
		   		"imi="	+	deviceID +
   				"&pid="	+	pn_id +
   				"&flag=1&gid=1";
		    	
		    	// Unlike onCreate, this path leaves UDID unchanged.
		    	setIntent(new Intent());
		        PushNotificationActivity.connectAndSendDataData(ackURLTemp);
		    	} catch (NoSuchElementException | NumberFormatException e) {
		    		System.out.println("Payload not parsed, no acknowledgement: " + e);
		    	}
		    
	    	}
	    }
	}
	
	/**
	 * "UDID not set" until onCreate runs, then the ANDROID_ID, which can be null.
	 */
	public String GetUDID(){
		return UDID;
	}
	
	public String GetPNREGID(){
		return PN_REG_ID;
	}
	

	public String GetVersion(){
		return VERSION;
	}
	
	
	/**
	 * Falls back to "versionNotSet" only when an exception occurs; a package with no versionName
	 * still yields null.
	 */
	private String  getVersionName(Context context, Class class_name)
	{
	    String version = "versionNotSet";
		try
		{
		    ComponentName comp = new ComponentName(context, class_name); 	
		    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    version =pinfo.versionName; 
		}
		catch(Exception e){
			Log.i("C2DMRegister","getVersionName " +e);
		}
		return version; 
	}
	
	
	
	
	/**
	 * Returns the server's HTTP Date header as epoch milliseconds in a string. Every exception is
	 * caught, so on failure the current serverDate is returned: "" before the header is read, null
	 * if the header is missing, or the raw header if parsing fails. The format is non-lenient, and
	 * HH means hours 0-23. Blocks the calling thread.
	 */
	public static String  getServerDateTime()  throws IOException,SocketTimeoutException,MalformedURLException,ParseException
	{
		String serverDate ="";
		URL url;
		try
		{
			// Only the response headers are used; the request serves to obtain the server's Date
			// header.
			url = new URL("http://global.pushserver.example/" + appId + "/" + "enterAchiv.php");
			HttpURLConnection urlConnectionTemp = (HttpURLConnection) url.openConnection();
			urlConnectionTemp.setConnectTimeout(30000);
			urlConnectionTemp.setRequestMethod("GET");
			urlConnectionTemp.connect();
			int responseCode=urlConnectionTemp.getResponseCode();
			System.out.println("DateTimeUtil  getServerDateTime()" +" Response code of Connection " + responseCode);
			serverDate =urlConnectionTemp.getHeaderField("date");
			System.out.println(" SERVER DATE : " +serverDate );
			urlConnectionTemp.disconnect();
			DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			df.setLenient(false);
			Date date = df.parse(serverDate);
			// getTime gives milliseconds since the epoch in UTC, whatever zone the header names.
			serverDate = Long.toString(date.getTime());			
		}catch (Exception e) {
			return  serverDate;
		}
		System.out.println("Converted Server Timestamp :" + serverDate);
		return  serverDate;
	}
	
	

	/**
	 * Null until the first onCreate, then the most recently created instance.
	 */
	public static PushNotificationActivity getInstance(){
	      return mainActivity;
	}

	
	
	/**
	 * The caller gets no result: each call starts a new thread that issues one GET and logs the
	 * status and up to 3072 bytes of the body, and failures are only logged.
	 */
	public static void connectAndSendDataData(final String path)	{
		Log.i("connectAndSendDataData","PATH : " +path );
		new Thread(new  Runnable() {
			
			public void run() {
				try
				{
					URL   url = new URL(path);
					HttpURLConnection  urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setConnectTimeout(30000);
					urlConnection.setReadTimeout(30000);
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(true);
					urlConnection.connect();
					int responseCode=urlConnection.getResponseCode();
					Log.i("connectAndSendDataData "," Response code of Connection " + responseCode);
					// For an error status, this throws IOException, which the catch below logs.
					InputStream inputStream=urlConnection.getInputStream();
					try {
						byte[] buffer=new byte[3072];
						inputStream.read(buffer);
						String s=new String(buffer).trim();
						Log.i("connectAndSendDataData Response ",s + "");
					} finally {
						inputStream.close();
						urlConnection.disconnect();
					}
				}
				catch (MalformedURLException  MFE) {
					Log.i("connectAndSendDataData","MalformedURLException"+MFE);
					MFE.printStackTrace();
				}	
				catch (IOException  IOE) {
					Log.i("connectAndSendDataData","IOException"+IOE);
					IOE.printStackTrace();
				}			
			}
		}).start();
		
	}
	
    @Override
	protected void onPause() {
    	Log.v("PushNotificationActivity","before calling on pause");
		super.onPause();
		// Paired with PopUtils.showWindow in onResume, each after the superclass call.
		PopUtils.hideWindow( this );
		Log.v("PushNotificationActivity","After calling on pause");
	}
	
	
	@Override
	protected void onResume() {
		Log.v("PushNotificationActivity","before calling onResume");
		super.onResume();
		PopUtils.showWindow(this);
		Log.v("PushNotificationActivity","After calling onResume");
	}
	
	
}
