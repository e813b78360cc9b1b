/*
 * Hours-and-locations screen: it inflates the hours layout into the shared main layout, turns each
 * entry of the first library's branches object into a CTBranch, and only then runs the base
 * onCreate and records a screen view.
 */
package com.pritetor.kentonky;

import android.os.Bundle;
import android.view.ViewStub;

import com.pritetor.ctutilities.CTConfigurationManager;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTBranchesActivity extends CTBaseActivity {
    CTConfigurationManager configManager;
    JSONObject libraryInformation;
    List<CTBranch> branches;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The content view and screenName are set before super.onCreate because the base looks up
        // its bar views and title there.
        setContentView(R.layout.activity_main);

        screenName = "HOURS AND LOCATION";


        ViewStub stub = findViewById(R.id.includeLayout);

        stub.setLayoutResource(R.layout.layout_hourslocation);

        stub.inflate();
        branches = new ArrayList<>();
        configManager = new CTConfigurationManager(this);
        libraryInformation = configManager.JSONConfigurationFileAsObject("library.json");
        try {
            JSONArray libraries = libraryInformation.getJSONArray("libraries");
            JSONObject branchesJSON = libraries.getJSONObject(0).getJSONObject("branches");

            // Each key is a branch name whose value supplies image, phone, two address lines and
            // hours; a missing field throws, ends the loop and keeps the branches parsed so far.
            Iterator<?> keys = branchesJSON.keys();

            while (keys.hasNext()) {
                CTBranch aBranch = new CTBranch();
                aBranch.branchName = String.valueOf(keys.next());
                JSONObject thisBranch = branchesJSON.getJSONObject(aBranch.branchName);
                aBranch.branchImg = thisBranch.getString("image");
                aBranch.branchPhone = thisBranch.getString("phone");
                aBranch.branchAddress1 = thisBranch.getString("address1");
                aBranch.branchAddress2 = thisBranch.getString("address2");
                aBranch.branchHours = thisBranch.getString("hours");
                branches.add(aBranch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);

        // gaTracker is assigned in the base onCreate, so tracking must come after it.
        gaTracker.setScreenName("HOURS AND LOCATIONS");
        gaTracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
