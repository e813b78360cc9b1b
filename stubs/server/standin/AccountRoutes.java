/*
 * The patron-account routes of the web-service stand-in. Every route is
 * GET <apiVersion>/<libraryCode>/patron/<name>?barcode=..&password=..[&...] and checks the
 * patron's barcode and password against the "patrons" of webservice-data.json; titles and item
 * barcodes come from its "records". Changes (renewals, holds, checkouts) live in memory.
 *   validate                          -> {"valid": true, "patron": {...}} | {"valid": false, "message"}
 *   checkouts                         -> {"patron": {...}, "checkouts": [{recordId, title, status, dueDate, isOverdue}]}
 *   holds                             -> {"patron": {...}, "holds": [{recordId, title, status, isReady, isFrozen}]}
 *   renew|cancel|suspend|unsuspend &recordIds=r1,r2            -> {"success", "message"}
 *   request &recordId &pickupLocation &volumeId                  -> {"success", "message"}
 *   checkout &item=<item barcode>     -> {"success", "message", "title", "dueDate"}
 * patron = {name, barcode, expirationDate, homeLibrary, totalFines}. Wrong credentials on any
 * route but validate: HTTP 401 {"message"}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class AccountRoutes implements WebServiceStandIn.Routes {

    private final JsonArray patrons;
    private final JsonArray records;

    AccountRoutes(JsonObject data) {
        patrons = data.getAsJsonArray("patrons");
        records = data.getAsJsonArray("records");
        // The data gives due dates relative to the day the service starts.
        for (JsonElement patron : patrons) {
            for (JsonElement checkout : patron.getAsJsonObject().getAsJsonArray("checkouts")) {
                JsonObject c = checkout.getAsJsonObject();
                c.addProperty("dueDate", LocalDate.now().plusDays(c.remove("dueInDays").getAsInt()).toString());
            }
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, String route, Map<String, String> params) throws IOException {
        if (!route.startsWith("patron/")) {
            return false;
        }
        String name = route.substring("patron/".length()).replace("/", "");
        JsonObject patron = null;
        for (JsonElement p : patrons) {
            JsonObject candidate = p.getAsJsonObject();
            if (candidate.get("barcode").getAsString().equals(params.get("barcode"))
                    && candidate.get("password").getAsString().equals(params.get("password"))) {
                patron = candidate;
            }
        }
        JsonObject out = new JsonObject();
        if (name.equals("validate")) {
            out.addProperty("valid", patron != null);
            if (patron != null) {
                out.add("patron", summary(patron));
            } else {
                out.addProperty("message", "Invalid barcode or password.");
            }
            WebServiceStandIn.sendJson(exchange, 200, out);
            return true;
        }
        if (patron == null) {
            out.addProperty("message", "Invalid barcode or password.");
            WebServiceStandIn.sendJson(exchange, 401, out);
            return true;
        }
        JsonArray checkouts = patron.getAsJsonArray("checkouts");
        JsonArray holds = patron.getAsJsonArray("holds");
        switch (name) {
            case "checkouts":
                out.add("patron", summary(patron));
                out.add("checkouts", listCheckouts(checkouts));
                break;
            case "holds":
                out.add("patron", summary(patron));
                out.add("holds", listHolds(holds));
                break;
            case "renew":
            case "cancel":
            case "suspend":
            case "unsuspend":
                manage(name, name.equals("renew") ? checkouts : holds, params.getOrDefault("recordIds", ""), out);
                break;
            case "request":
                request(holds, params, out);
                break;
            case "checkout":
                checkout(checkouts, params.getOrDefault("item", ""), out);
                break;
            default:
                return false;
        }
        WebServiceStandIn.sendJson(exchange, 200, out);
        return true;
    }

    private static JsonObject summary(JsonObject patron) {
        JsonObject s = new JsonObject();
        for (String key : new String[]{"name", "barcode", "expirationDate", "homeLibrary"}) {
            s.add(key, patron.get(key));
        }
        s.add("totalFines", patron.get("fines"));
        return s;
    }

    private JsonArray listCheckouts(JsonArray checkouts) {
        JsonArray list = new JsonArray();
        for (JsonElement e : checkouts) {
            JsonObject c = e.getAsJsonObject();
            String due = c.get("dueDate").getAsString();
            boolean overdue = LocalDate.parse(due).isBefore(LocalDate.now());
            JsonObject row = row(c);
            row.addProperty("status", (overdue ? "Overdue, was due " : "Due ") + due);
            row.addProperty("dueDate", due);
            row.addProperty("isOverdue", overdue);
            list.add(row);
        }
        return list;
    }

    private JsonArray listHolds(JsonArray holds) {
        JsonArray list = new JsonArray();
        for (JsonElement e : holds) {
            JsonObject h = e.getAsJsonObject();
            boolean ready = h.get("ready").getAsBoolean();
            boolean frozen = h.get("frozen").getAsBoolean();
            JsonObject row = row(h);
            row.addProperty("status", frozen ? "Suspended" : ready ? "Ready for pickup" : "Waiting");
            row.addProperty("isReady", ready);
            row.addProperty("isFrozen", frozen);
            list.add(row);
        }
        return list;
    }

    private JsonObject row(JsonObject entry) {
        String recordId = entry.get("recordId").getAsString();
        JsonObject record = record(recordId);
        JsonObject row = new JsonObject();
        row.addProperty("recordId", recordId);
        row.addProperty("title", record == null ? "Unknown title" : record.get("title").getAsString());
        return row;
    }

    private JsonObject record(String recordId) {
        for (JsonElement r : records) {
            if (r.getAsJsonObject().get("recordId").getAsString().equals(recordId)) {
                return r.getAsJsonObject();
            }
        }
        return null;
    }

    /** Renews checkouts, or cancels / suspends / unsuspends holds, named by record id. */
    private void manage(String action, JsonArray entries, String recordIds, JsonObject out) {
        List<String> ids = Arrays.asList(recordIds.split(","));
        int done = 0;
        for (int i = entries.size() - 1; i >= 0; i--) {
            JsonObject entry = entries.get(i).getAsJsonObject();
            if (!ids.contains(entry.get("recordId").getAsString())) {
                continue;
            }
            if (action.equals("renew")) {
                entry.addProperty("dueDate", LocalDate.now().plusDays(21).toString());
            } else if (action.equals("cancel")) {
                entries.remove(i);
            } else if (entry.get("frozen").getAsBoolean() == action.equals("suspend")) {
                continue; // already in that state
            } else {
                entry.addProperty("frozen", action.equals("suspend"));
            }
            done++;
        }
        String verb = action.equals("renew") ? "Renewed" : action.equals("cancel") ? "Cancelled"
                : action.equals("suspend") ? "Suspended" : "Unsuspended";
        String noun = action.equals("renew") ? "item" : "hold";
        int refused = ids.size() - done;
        String message = done > 0 ? verb + " " + count(done, noun) + "." : "No " + noun + "s were " + verb.toLowerCase() + ".";
        if (done > 0 && refused > 0) {
            message += " " + count(refused, noun) + " could not be " + verb.toLowerCase() + ".";
        }
        out.addProperty("success", done > 0);
        out.addProperty("message", message);
    }

    private static String count(int n, String noun) {
        return n + " " + noun + (n == 1 ? "" : "s");
    }

    /** Places a waiting hold, unless the record is unknown or already held by this patron. */
    private void request(JsonArray holds, Map<String, String> params, JsonObject out) {
        String recordId = params.getOrDefault("recordId", "");
        JsonObject record = record(recordId);
        String refusal = record == null ? "This item could not be found in the catalog." : null;
        for (JsonElement h : holds) {
            if (h.getAsJsonObject().get("recordId").getAsString().equals(recordId)) {
                refusal = "You already have a hold on this item.";
            }
        }
        out.addProperty("success", refusal == null);
        if (refusal != null) {
            out.addProperty("message", refusal);
            return;
        }
        JsonObject hold = new JsonObject();
        hold.addProperty("recordId", recordId);
        hold.addProperty("pickupLocation", params.getOrDefault("pickupLocation", ""));
        hold.addProperty("volumeId", params.getOrDefault("volumeId", ""));
        hold.addProperty("ready", false);
        hold.addProperty("frozen", false);
        holds.add(hold);
        out.addProperty("message", "Your hold on " + record.get("title").getAsString() + " has been placed.");
    }

    /** Lends the catalog copy with this item barcode for 21 days, unless it is unknown or lent. */
    private void checkout(JsonArray checkouts, String item, JsonObject out) {
        JsonObject record = null;
        for (JsonElement r : records) {
            for (JsonElement copy : r.getAsJsonObject().getAsJsonArray("items")) {
                if (copy.getAsJsonObject().get("barcode").getAsString().equals(item)) {
                    record = r.getAsJsonObject();
                }
            }
        }
        String refusal = record == null ? "Item not found." : null;
        for (JsonElement p : patrons) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("checkouts")) {
                if (c.getAsJsonObject().get("item").getAsString().equals(item)) {
                    refusal = "Item already checked out.";
                }
            }
        }
        out.addProperty("success", refusal == null);
        if (refusal != null) {
            out.addProperty("message", refusal);
            return;
        }
        String title = record.get("title").getAsString();
        String due = LocalDate.now().plusDays(21).toString();
        JsonObject checkout = new JsonObject();
        checkout.addProperty("recordId", record.get("recordId").getAsString());
        checkout.addProperty("item", item);
        checkout.addProperty("dueDate", due);
        checkouts.add(checkout);
        out.addProperty("message", "Checked out " + title + ", due " + due + ".");
        out.addProperty("title", title);
        out.addProperty("dueDate", due);
    }
}
