/*
 * The events route of the web-service stand-in (see WebServiceStandIn): GET
 * <apiVersion>/<libraryCode>/events?terms=&library=&ages=&category= answers a JSON array of the
 * events in the data's "events" key that hold every word of terms (ignoring case) in their title
 * or summary and match library, ages and category exactly; an empty or missing value is no filter.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

class EventRoutes implements WebServiceStandIn.Routes {
    private final JsonArray events;

    EventRoutes(JsonObject data) {
        events = data.getAsJsonArray("events");
    }

    @Override
    public boolean handle(HttpExchange exchange, String route, Map<String, String> params) throws IOException {
        if (!route.equals("events")) {
            return false;
        }
        String[] words = params.getOrDefault("terms", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray found = new JsonArray();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            String text = (event.get("title").getAsString() + " " + event.get("summary").getAsString()).toLowerCase(Locale.ROOT);
            boolean match = matches(event, "library", params) && matches(event, "ages", params) && matches(event, "category", params);
            for (String word : words) {
                match &= text.contains(word);
            }
            if (match) {
                found.add(event);
            }
        }
        WebServiceStandIn.sendJson(exchange, 200, found);
        return true;
    }

    private static boolean matches(JsonObject event, String key, Map<String, String> params) {
        String wanted = params.getOrDefault(key, "");
        return wanted.isEmpty() || wanted.equals(event.get(key).getAsString());
    }
}
