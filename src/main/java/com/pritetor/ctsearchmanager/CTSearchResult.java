package com.pritetor.ctsearchmanager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One catalog record as the search, ISBN lookup and details screens show it. It travels between
 * screens as Gson JSON, volumes included; the details screen appends the record's volumes
 * ({"id", "label"} objects) once the service sends them.
 */
public class CTSearchResult {
    public String title = "";
    public String author = "";
    public String publisher = "";
    public String material = "";
    /** Absolute URL of the cover image, or "" when the record has none. */
    public String coverImage = "";
    public String recordId = "";
    public boolean isDigital;
    /** Where a digital item is read or played. */
    public String link = "";
    public List<JSONObject> volumes = new ArrayList<JSONObject>();

    public List<String> getVolumeLabels() {
        List<String> labels = new ArrayList<String>();
        for (JSONObject volume : volumes) {
            labels.add(volume.optString("label"));
        }
        return labels;
    }

    public String getVolumeId(int position) {
        return volumes.get(position).optString("id");
    }
}
