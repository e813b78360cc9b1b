/*
 * Builds an events search URL from the configured web service base, apiVersion, libraryCode, the
 * encoded terms and each map entry, then sends it as a Volley string request on a queue made at
 * first use. The answer is read with Gson as an array of CTEvent. When it parses, the one
 * cachedEvents list is cleared and refilled in place and then handed to eventsListener, so anyone
 * holding getCachedEvents sees the new events. An answer that does not parse leaves the cache as
 * it was. setAPIVersion must be called before a search.
 */
package com.pritetor.cteventsmanager;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.pritetor.ctutilities.CTConfigurationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Searches the web service's events. Results replace the contents of the one cached list, which
 * screens may hold on to, and are then reported to eventsListener.
 */
public class CTEventManager {

    public interface CTEventsListener {
        void didReceiveEvents(List<CTEvent> events);
        void didFailWithError(String message, int code);
    }

    public CTEventsListener eventsListener;
    private final Context mContext;
    /**
     * Never replaced, only cleared and refilled, so getCachedEvents always returns this same
     * object.
     */
    private final List<CTEvent> cachedEvents = new ArrayList<CTEvent>();
    private RequestQueue queue;
    private String apiVersion;
    private String libraryCode;

    public CTEventManager(Context context) {
        mContext = context;
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    public List<CTEvent> getCachedEvents() {
        return cachedEvents;
    }

    /** terms: words to find; params: "library", "ages", "category" ("" or missing = no filter). */
    public void executeWithQuery(String terms, Map<String, String> params) {
        StringBuilder url = new StringBuilder(new CTConfigurationManager(mContext).getWebServiceUrl())
                .append(apiVersion).append('/').append(libraryCode).append("/events?terms=").append(Uri.encode(terms));
        // Each entry is sent as it stands, so an empty value goes out as e.g. "&library=";
        // {"ages": "teen"} adds "&ages=teen", in the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.append('&').append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        queue.add(new StringRequest(url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CTEvent[] events;
                try {
                    // A malformed body makes Gson throw a RuntimeException; it is reported with
                    // code 0 and the cache is left alone.
                    events = new Gson().fromJson(response, CTEvent[].class);
                } catch (RuntimeException e) {
                    eventsListener.didFailWithError("Unreadable answer from the events service", 0);
                    return;
                }
                cachedEvents.clear();
                // An empty body makes Gson return null, and that is reported as an empty list of
                // events.
                if (events != null) {
                    cachedEvents.addAll(Arrays.asList(events));
                }
                eventsListener.didReceiveEvents(cachedEvents);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, which String.valueOf turns into "null".
                eventsListener.didFailWithError(String.valueOf(error.getMessage()),
                        error.networkResponse == null ? 0 : error.networkResponse.statusCode);
            }
        }));
    }
}
