/*
 * Search, ISBN lookup and item details each build a route with encoded parameters and pass it to
 * get. get puts the web service base, apiVersion and libraryCode in front of the route and queues
 * an uncached Volley JSON request. Each answer is handled by its own anonymous listener, which
 * reports to that request's listener field and turns records into CTSearchResult with Gson. A
 * search with hits clears and refills cachedSearchResults in place; a search without hits leaves
 * it as it was. A failure reports the VolleyError's text and its HTTP status, or 0 when there was
 * no response.
 */
package com.pritetor.ctsearchmanager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pritetor.ctutilities.CTConfigurationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Client of the web service's catalog: searches, ISBN lookups and item details. Requests go to
 * <web service URL><apiVersion>/<libraryCode>/catalog/...; answers reach the listener fields on
 * the main thread.
 */
public class CTCatalogServices {

    public interface CTCatalogServicesSearchListener {
        void didReceiveResults(List<CTSearchResult> results);

        void didFailWithoutResults();

        void didFailWithError(String message, int code);
    }

    public interface CTCatalogServicesISBNLookupListener {
        void didReceiveISBNResult(CTSearchResult result);

        void lookupError(String message);

        void didFailWithError(String message, int code);
    }

    public interface CTCatalogServicesItemDetailsListener {
        void didReceiveItemDetails(String html, JSONArray volumes);

        void didFailWithError(String message, int code);
    }

    public CTCatalogServicesSearchListener catalogServicesSearchListener;
    public CTCatalogServicesISBNLookupListener catalogServicesISBNLookupListener;
    public CTCatalogServicesItemDetailsListener catalogServicesItemDetailsListener;

    private final Context context;
    private RequestQueue queue;
    /**
     * Empty until setAPIVersion runs; until then a URL reads <base>//catalog/...
     */
    private String apiVersion = "";
    private String libraryCode = "";
    /** The one list the result adapters are built on: each search with hits refills it. */
    private final List<CTSearchResult> cachedSearchResults = new ArrayList<CTSearchResult>();

    public CTCatalogServices(Context context) {
        this.context = context;
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    public List<CTSearchResult> getCachedSearchResults() {
        return cachedSearchResults;
    }

    /**
     * Searches with both filters empty.
     */
    public void executeWithSearchQuery(String query) {
        executeWithSearchQuery(query, "", "");
    }

    /** params holds the optional "material" and "index" filters ("" or missing = no filter). */
    public void executeWithSearchQuery(String query, Map params) {
        // The values must be Strings, since they are cast; a missing key gives null, which the
        // three-argument form sends as "".
        executeWithSearchQuery(query, (String) params.get("material"), (String) params.get("index"));
    }

    /**
     * For query "cast iron" with no filters the route becomes
     * "catalog/search?query=cast%20iron&material=&index=".
     */
    public void executeWithSearchQuery(String query, String material, String index) {
        get("catalog/search?query=" + Uri.encode(query) + "&material=" + Uri.encode(material == null ? "" : material)
                + "&index=" + Uri.encode(index == null ? "" : index), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject answer) {
                JSONArray results = answer.optJSONArray("results");
                if (results == null || results.length() == 0) {
                    // The previous results stay, so the list still matches what its adapter shows.
                    catalogServicesSearchListener.didFailWithoutResults();
                    return;
                }
                // The list is cleared only now that there are hits, then filled in the service's
                // order.
                cachedSearchResults.clear();
                for (int i = 0; i < results.length(); i++) {
                    cachedSearchResults.add(toResult(results.optJSONObject(i)));
                }
                catalogServicesSearchListener.didReceiveResults(cachedSearchResults);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                catalogServicesSearchListener.didFailWithError(String.valueOf(error), status(error));
            }
        });
    }

    public void lookupISBN(String isbn) {
        get("catalog/isbn?isbn=" + Uri.encode(isbn), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject answer) {
                // A result is reported only when success is true and a result object is present;
                // otherwise lookupError gets the message, or "" when there is none.
                if (answer.optBoolean("success") && answer.optJSONObject("result") != null) {
                    catalogServicesISBNLookupListener.didReceiveISBNResult(toResult(answer.optJSONObject("result")));
                } else {
                    catalogServicesISBNLookupListener.lookupError(answer.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                catalogServicesISBNLookupListener.didFailWithError(String.valueOf(error), status(error));
            }
        });
    }

    public void retrieveItemDetails(String recordId) {
        get("catalog/details?recordId=" + Uri.encode(recordId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject answer) {
                // A missing volumes array becomes an empty JSONArray and missing html becomes "",
                // so the listener never gets null.
                JSONArray volumes = answer.optJSONArray("volumes");
                catalogServicesItemDetailsListener.didReceiveItemDetails(answer.optString("html"),
                        volumes == null ? new JSONArray() : volumes);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                catalogServicesItemDetailsListener.didFailWithError(String.valueOf(error), status(error));
            }
        });
    }

    private void get(String route, Response.Listener<JSONObject> answer, Response.ErrorListener failure) {
        if (queue == null) {
            // The queue is made once, on the application context, at the first request.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        String url = new CTConfigurationManager(context).getWebServiceUrl() + apiVersion + "/" + libraryCode + "/" + route;
        JsonObjectRequest request = new JsonObjectRequest(url, answer, failure);
        // With caching off, each call reaches the service instead of reusing an earlier Volley
        // answer.
        request.setShouldCache(false);
        queue.add(request);
    }

    private static CTSearchResult toResult(JSONObject json) {
        // Gson builds the object through its no-argument constructor, so fields missing from the
        // JSON keep their initial values, such as "".
        return new Gson().fromJson(json.toString(), CTSearchResult.class);
    }

    private static int status(VolleyError error) {
        // 0 means no HTTP response was received.
        return error.networkResponse == null ? 0 : error.networkResponse.statusCode;
    }
}
