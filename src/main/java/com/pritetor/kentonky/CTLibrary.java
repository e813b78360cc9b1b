package com.pritetor.kentonky;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles information about libraries including library ID numbers and website addresses.
 */
public class CTLibrary {
    public String name;
    public String code;
    public String website;
    public String smsNumber;
    public String smsTextCode;
    public boolean requiresPassword;

    public JSONObject phones;
    public JSONObject addresses;
    public JSONObject emails;
    public JSONObject libraryCardSettings;
    public JSONObject customWebsites;
    public JSONObject socialMedia;
    public JSONObject branches;

    /**
     * @param libraryJSON The JSONObject containing the contents of the singular library.
     * @throws JSONException
     *
     * Parses the values in a JSONObject containing a library object.
     */
    public CTLibrary(JSONObject libraryJSON) throws JSONException {
        // Every key is required. A missing key, or one of the wrong type, throws JSONException and
        // no library is built. "sms" must be an object with both "number" and "textCode".
        name = libraryJSON.getString("name");
        code = libraryJSON.getString("code");
        website = libraryJSON.getString("website");
        smsNumber = libraryJSON.getJSONObject("sms").getString("number");
        smsTextCode = libraryJSON.getJSONObject("sms").getString("textCode");
        // This is always true and is not read from the JSON.
        requiresPassword = true;

        phones = libraryJSON.getJSONObject("phones");
        addresses = libraryJSON.getJSONObject("addresses");
        emails = libraryJSON.getJSONObject("emails");
        libraryCardSettings = libraryJSON.getJSONObject("libraryCardSettings");
        customWebsites = libraryJSON.getJSONObject("customWebsites");
        socialMedia = libraryJSON.getJSONObject("socialMedia");
        branches = libraryJSON.getJSONObject("branches");
    }

    /**
     * SMS messages are enabled if the SMS number is included.
     */
    public boolean SMSEnabled(){
        // An empty SMS number means SMS is disabled.
        if(smsNumber.length() > 0){
            return true;
        }

        return false;
    }
}
