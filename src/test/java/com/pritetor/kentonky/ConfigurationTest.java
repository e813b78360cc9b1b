/*
 * Tests CTConfigurationManager's file handling and device settings. A copy of a configuration file
 * in the app's internal files is read in place of the bundled one. A download writes there, a
 * failed download leaves the existing copy alone, and a missing file reads as empty JSON. The
 * second test checks that the device name and token are kept for a new manager instance.
 */
package com.pritetor.kentonky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.pritetor.ctutilities.CTConfigurationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class ConfigurationTest extends StandInTest {

    @Test
    public void downloadedCopyIsPreferredAndAFailedDownloadKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CTConfigurationManager config = new CTConfigurationManager(app);
        String branchUrl = standIn.baseUrl() + "configurations/branch/";
        // No internal copy exists yet, so the bundled library.json is read.
        JSONObject bundled = config.JSONConfigurationFileAsObject("library.json");
        assertEquals("v1", bundled.getString("apiVersion"));

        File internal = new File(app.getFilesDir(), "androidinterface.json");
        config.downloadConfigurationFromUrl("androidinterface.json", branchUrl);
        // The download finishes asynchronously, so the test polls for the file in internal storage
        // before reading it.
        waitUntil(internal::exists);
        assertEquals(31, new JSONObject(new String(java.nio.file.Files.readAllBytes(internal.toPath()),
                StandardCharsets.UTF_8)).getJSONObject("barColors").getInt("red"));

        // An internal copy written by hand now wins over the bundled file.
        try (FileOutputStream out = app.openFileOutput("library.json", 0)) {
            out.write("{\"apiVersion\": \"v9\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("v9", config.JSONConfigurationFileAsObject("library.json").getString("apiVersion"));

        try (FileOutputStream out = app.openFileOutput("branches.json", 0)) {
            out.write("[1]".getBytes(StandardCharsets.UTF_8));
        }
        config.downloadConfigurationFromUrl("branches.json", branchUrl);
        // The stand-in's 404 arrives as a ClientError (the start's own downloads fail otherwise).
        waitUntil(() -> ShadowLog.getLogsForTag("VolleyError").stream().anyMatch(log -> log.msg.contains("ClientError")));
        // The failed download left the hand-written array in place.
        assertEquals(1, config.JSONConfigurationFileAsArray("branches.json").getInt(0));

        // A missing file yields an empty object or array instead of throwing.
        assertEquals(0, config.JSONConfigurationFileAsObject("nothing.json").length());
        assertEquals(0, config.JSONConfigurationFileAsArray("nothing.json").length());
    }

    @Test
    public void deviceNameAndTokenSettings() {
        CTConfigurationManager config = new CTConfigurationManager(RuntimeEnvironment.getApplication());
        // The stored settings count as defaults both before and after initializeDefaults. The
        // default name is the manufacturer and the model joined by a space.
        assertTrue(config.deviceDefaultsConfigured());
        config.initializeDefaults();
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, config.getDeviceName());
        assertTrue(config.deviceDefaultsConfigured());
        config.setDeviceToken("token-2");
        config.setDeviceName("Front desk");
        // Once the token and name are changed, the settings no longer count as defaults.
        assertFalse(config.deviceDefaultsConfigured());
        // A new instance reads back what the first one stored.
        CTConfigurationManager later = new CTConfigurationManager(RuntimeEnvironment.getApplication());
        assertEquals("Front desk", later.getDeviceName());
        assertEquals("token-2", later.getDeviceToken());
    }
}
