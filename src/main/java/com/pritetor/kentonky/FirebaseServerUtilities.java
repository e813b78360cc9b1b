/*
 * Sends a device registration to the web service off the main thread. sendRegistrationToServer
 * starts an AsyncTask whose background step gathers the stored device token, the ANDROID_ID, the
 * OS release and the URL-encoded model name into a map. post then writes that map as a form body
 * to the configured service URL with v1/register/ appended. Failures from building the parameters
 * through to a non-200 reply are logged or swallowed, so callers get neither a result nor an
 * exception.
 */
package com.pritetor.kentonky;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.pritetor.ctutilities.CTConfigurationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseServerUtilities {

    /**
     * Register this account/device pair within the server.
     *
     */
    public static void sendRegistrationToServer(final Context context, final String regId, String libraryCode) {
        // The two values reach doInBackground as its varargs, in order: params[0] then params[1].
        new registerTask(context).execute( new String[] { regId, libraryCode }); 
    }
    
    /**
     * A static nested task holds no hidden outer reference; its only state is the Context it is
     * given.
     */
    private static class registerTask extends AsyncTask<String, Void, Void>{
    	private Context mContext;
    	
    	public registerTask(Context context){
 		   super();
  		   mContext=context;
     	}
    	
    	 protected void onPostExecute() {
    		 
    	 }
    	 
    	@Override
		protected Void doInBackground(String... params) {
			try{
				String regId=params[0];
				String libraryCode=params[1];
				String modelNumber;
		        Map<String, String> parameters = new HashMap<String, String>();
		        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		        // Falls back to the string "0" when no token has been saved under this key.
		        String deviceToken=preferences.getString("DEVICE TOKEN", "0");
		    	String uniqueID=Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		    	String cardBarcode = "";
		    	String androidVersion=android.os.Build.VERSION.RELEASE;

		    	 // Only the model name is URL-encoded here. encode can throw
		    	 // UnsupportedEncodingException, which the catch below swallows along with
		    	 // everything else.
		    	 modelNumber=URLEncoder.encode(Build.MODEL,"utf-8");
				
		        parameters.put("token", deviceToken);
		        parameters.put("name", uniqueID);
		        parameters.put("barcode", cardBarcode);
		        parameters.put("code", "kentonky");
		        parameters.put("homelibrary", "kentonky");
		        parameters.put("version", androidVersion);
		        parameters.put("os", modelNumber);
		        // The path is appended straight onto the configured base, so a base ending in
		        // "/api/" yields "/api/v1/register/".
		        String serverUrl = new CTConfigurationManager(mContext).getWebServiceUrl() + "v1/register/";

		        post(serverUrl, parameters);
			}catch(Exception e){
				// SILENTLY FAIL
			}
	        // The task returns nothing; success or failure shows up only in the log.
	        return null;
		}
    }

    

    /**
     * Issue a POST request to the server.
     *
     * @param endpointUrl POST address.
     * @param params request parameters.
     *
     * @throws IOException propagated from POST.
     */
    private static void post(String endpointUrl, Map<String, String> params)
            throws IOException {
        URL url;
        try {
            url = new URL(endpointUrl);
        } catch (MalformedURLException e) {
            // A malformed URL becomes an unchecked IllegalArgumentException, which leaves post and
            // is then caught by doInBackground's catch of Exception.
            throw new IllegalArgumentException("invalid url: " + endpointUrl);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());
            // The separator is written only when another entry follows, so two entries give
            // "a=1&b=2" with no trailing ampersand; HashMap iteration order decides which key
            // comes first.
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();
        Log.v("FirebaseServerUtilities", "Posting to " + url);
        // getBytes uses the platform default charset, which on Android is UTF-8, matching the
        // charset named in the Content-Type header.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            Log.e("URL", "> " + url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body without buffering it, and exactly bytes.length
            // bytes must then be written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // Reading the response message or the status code makes the connection finish the
            // request.
            String msg = conn.getResponseMessage();
            Log.d("Response from Server:", msg);
            int status = conn.getResponseCode();
            if (status != 200) {
              // This IOException is caught by the catch just below and only logged, so post never
              // reports a bad status to its caller.
              throw new IOException("Post failed with error code " + status);
            }
          } catch(Exception e)
		    {
		        Log.d("Error",e.toString());
		    } finally {
            // conn stays null if openConnection itself failed, hence the guard before disconnect.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
