/*
 * Keeps device identity and two base URLs in the app's default shared preferences, loads JSON
 * configuration files, and downloads fresh copies of them. Each getter falls back to a default (an
 * empty string or a fixed URL) when nothing was stored, and each setter writes through the one
 * editor made in the constructor. The loaders read a file from internal storage first and, on any
 * failure there, the raw resource with the same base name. If both fail they return an empty JSON
 * value. downloadConfigurationFromUrl saves the server's response under the file name the loaders
 * read, so later loads prefer the downloaded copy over the bundled one.
 */
package com.pritetor.ctutilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CTConfigurationManager {

    // This class is all about managing textfiles which configure the app in various ways.

    private Context                 mContext;
    private static final String     KEY_DEVICENAME = "DEVICE NAME";
    private static final String     KEY_DEVICETOKEN = "DEVICE TOKEN";
    private static final String     KEY_WEBSERVICEURL = "WEB SERVICE URL";
    private static final String     DEFAULT_WEBSERVICEURL = "https://webservices.libraryapp.example/";
    private static final String     KEY_CONFIGURATIONURL = "CONFIGURATION URL";
    private static final String     DEFAULT_CONFIGURATIONURL = "https://webservices.example/configurations/branch/";
    SharedPreferences mPrefs;
    SharedPreferences.Editor mPrefsEditor;
    
    public CTConfigurationManager(Context context){
        
        mContext = context;
        // Obtain shared preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // One editor is kept for the object's lifetime. Each setter puts one value and calls
        // commit, which writes synchronously, so the value is stored before the setter returns.
        mPrefsEditor = mPrefs.edit();
    }

    public void initializeDefaults(){
        String model = Build.MANUFACTURER
                + " " + Build.MODEL;
        // The name is the manufacturer and the model joined by one space, and it overwrites any
        // name set earlier through setDeviceName.
        mPrefsEditor.putString(KEY_DEVICENAME, model).commit();
    }
    
    //MARK: Setters & Getters
    public void setDeviceName(String deviceName){
        mPrefsEditor.putString(KEY_DEVICENAME, deviceName).commit();
    }
    
    public void setDeviceToken(String token){
        mPrefsEditor.putString(KEY_DEVICETOKEN, token).commit();
    }
    
    public String getDeviceName(){
        return mPrefs.getString(KEY_DEVICENAME, "");
    }
    
    public String getDeviceToken(){
        return mPrefs.getString(KEY_DEVICETOKEN, "");
    }

    public void setWebServiceUrl(String baseUrl){
        mPrefsEditor.putString(KEY_WEBSERVICEURL, baseUrl).commit();
    }

    /**
     * Base URL of the library's web service, ending in "/".
     */
    public String getWebServiceUrl(){
        return mPrefs.getString(KEY_WEBSERVICEURL, DEFAULT_WEBSERVICEURL);
    }
    
    public void setConfigurationUrl(String baseUrl){
        mPrefsEditor.putString(KEY_CONFIGURATIONURL, baseUrl).commit();
    }

    /**
     * Base URL that the configuration files are downloaded from, ending in "/".
     */
    public String getConfigurationUrl(){
        return mPrefs.getString(KEY_CONFIGURATIONURL, DEFAULT_CONFIGURATIONURL);
    }
    
    /**
     * Returns true when the stored name or the stored token is empty. That includes a value never
     * set, because both getters default to "". For example, a name saved with no token gives a
     * token length of 0, so the result is true.
     */
    public boolean deviceDefaultsConfigured(){
        if (getDeviceName().length() == 0 || getDeviceToken().length() == 0){
            return true;
        }
        return false;
    }
    
    
    // Files in the app's internal storage are read first;
    // the bundled raw resource of the same name is the fallback.
    
    public JSONArray JSONConfigurationFileAsArray(String fileName){
        // Starts empty so callers get [] rather than null when both sources fail.
        JSONArray jArray = new JSONArray();

        try {
            InputStream inputStream = mContext.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops the line breaks and the lines are appended with nothing between
                // them. JSON still parses because whitespace between tokens is optional.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                jArray = new JSONArray(stringBuilder.toString());

            }
        }
        catch (Exception e) {
            // Any exception lands here: no such file in internal storage, a read error, or text
            // that is not a JSON array. The bundled raw resource is tried next.
            Log.e("Error", e.toString());

            try {

                Resources resources = mContext.getResources();
                // Raw resource names have no extension, so a file named "branches.json" is looked
                // up as "branches". replace removes every ".json" in the name, not only a trailing
                // one.
                String cleanFileName = fileName.replace(".json", "");
                // getIdentifier returns 0 when no such raw resource exists. openRawResource(0)
                // then throws, and the inner catch leaves the empty array in place.
                int resourceId = resources.getIdentifier(cleanFileName, "raw", mContext.getApplicationContext().getPackageName());
                InputStream is = resources.openRawResource(resourceId);

                // The buffer is sized by available() and filled by a single read call.
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                jArray = new JSONArray(new String(buffer));
            }
            catch (Exception ex){

                Log.d("CTConfigurationManager", " JSONConfigurationFileAsArray Exception = " +  ex);

            }


        }

        return jArray;
    }

    /**
     * Follows the same two-source order as JSONConfigurationFileAsArray but parses a JSON object,
     * returning {} when the file and the resource both fail.
     */
    public JSONObject JSONConfigurationFileAsObject(String fileName){
        JSONObject jsonObject = new JSONObject();

        try {

            InputStream inputStream = mContext.openFileInput(fileName);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();

                jsonObject = new JSONObject(stringBuilder.toString());

            }
        }
        catch (Exception e) {
            Log.e("Error", e.toString());

            try {
                Resources resources = mContext.getResources();
                String cleanFileName = fileName.replace(".json", "");
                int resourceId = resources.getIdentifier(cleanFileName, "raw", mContext.getApplicationContext().getPackageName());
                InputStream is = resources.openRawResource(resourceId);


                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                jsonObject = new JSONObject(new String(buffer));
            }
            catch (Exception ex){
                Log.d("CTConfigurationManager", " JSONConfigurationFileAsObject Exception = " +  ex);

            }

        }

        return jsonObject;
    }

    /**
     * The request is asynchronous, so this returns before the file is written. A load made
     * straight after the call may still see the old copy or the bundled resource. The full URL is
     * urlString + configFile with no separator added, which works because the base URLs from the
     * getters end in "/".
     */
    public void downloadConfigurationFromUrl(String configFile, String urlString){
        // Each call builds its own queue, and the queue is stopped in whichever callback ends the
        // request.
        RequestQueue queue = Volley.newRequestQueue(mContext);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, urlString + configFile,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // MODE_PRIVATE replaces any existing file of that name. The response
                            // body is written as received, without checking that it parses as
                            // JSON.
                            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mContext.openFileOutput(configFile, Context.MODE_PRIVATE));
                            outputStreamWriter.write(response);
                            outputStreamWriter.close();
                        }
                        catch (IOException e) {
                            Log.e("Exception", "File write failed: " + e.toString());
                        }
                        // Stopping the queue ends the worker threads that were started for this
                        // one request.
                        queue.stop();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError",error.toString());
                queue.stop();
            }
        });

        // Volley gives each attempt a 30,000 ms timeout and allows at most one retry, with a
        // backoff multiplier of 1.0.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0F));

        queue.add(stringRequest);

    }
}
