/*
 * Keeps a list of patron accounts in SharedPreferences as one Gson JSON array and sends patron
 * requests to the web service through a Volley queue made on first use. Each public request method
 * picks a route and extra query, then hands send a success lambda and a failure lambda. Those
 * lambdas read the matching listener field only when the answer arrives, so whichever listener is
 * set at that moment hears it. setAPIVersion has to run before any request, because send puts
 * apiVersion and libraryCode into every URL. addAccount and removeAccountWithBarcode change the
 * one in-memory list and write all of it back.
 */
package com.pritetor.ctaccountsmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pritetor.ctutilities.CTConfigurationManager;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the patron accounts stored on the device and talks to the patron routes of the library's
 * web service (<base URL>/<apiVersion>/<libraryCode>/patron/...). Answers go to the listener field
 * that is set when they arrive.
 */
public class CTAccountManager {

    /**
     * Gets validateCredentials answers: onAccountValidated when the service reports valid,
     * validationFailed when it does not, and didFailWithError when there is no usable answer.
     */
    public interface CTAccountValidationListener {
        void onAccountValidated(CTPatronAccount account);
        void validationFailed();
        void onAccountInvalidated(CTPatronAccount account);
        void didFailWithError(String message, int code);
    }

    /**
     * getCheckouts, getHolds and manageItems answer here, and all three send their failures
     * through itemsFailed.
     */
    public interface CTAccountItemsListener {
        void didReceiveCheckouts(List<CTCheckoutItem> items, CTPatronAccount patron);
        void didReceiveHolds(List<CTHoldItem> items, CTPatronAccount patron);
        void didReceiveReadingHistory(List<CTCheckoutItem> items, CTPatronAccount patron);
        void didReceiveBills(List<CTBillItem> bills, CTPatronAccount patron);
        void itemActionSuccessful(boolean success, String message, AccountItemAction action);
        void didFailWithError(String message, int code);
    }

    public interface CTAccountRequestListener {
        void itemRequestSuccessful(boolean success, String message, CTPatronAccount patron);
        void didFailWithError(String message, int code);
    }

    public interface CTItemCirculationListener {
        void circulationRequestSuccessful(boolean success, String message, CirculationAction action, String barcode, String title, String dueDate);
        void didFailWithError(String message, int code);
    }

    /**
     * manageItems turns these into the routes renew, cancel, suspend and unsuspend.
     */
    public enum AccountItemAction {
        kAccountItemActionRenew, kAccountItemActionCancel, kAccountItemActionFreeze, kAccountItemActionUnfreeze
    }

    public enum CirculationAction {
        kCirculationActionCheckout
    }

    /**
     * Answer and Failure are the two halves that send takes, so each public method can route
     * results to its own listener.
     */
    private interface Answer {
        void received(JSONObject json);
    }

    private interface Failure {
        void failed(String message, int code);
    }

    /**
     * The whole account list is stored under this one preference key.
     */
    private static final String KEY_ACCOUNTS = "STORED ACCOUNTS";
    private static CTAccountManager instance;

    public CTAccountValidationListener validationListener;
    public CTAccountItemsListener accountItemsListener;
    public CTAccountRequestListener itemRequestListener;
    public CTItemCirculationListener itemCirculationListener;

    private final Context context;
    private final SharedPreferences prefs;
    private final List<CTPatronAccount> accounts;
    private final Gson gson = new Gson();
    private RequestQueue queue;
    private String apiVersion;
    private String libraryCode;

    private CTAccountManager(Context appContext) {
        context = appContext;
        prefs = appContext.getSharedPreferences("CTAccountManager", Context.MODE_PRIVATE);
        // "[]" gives an empty list on first run; Gson can still return null for a stored JSON
        // null, and then an empty list is used instead.
        List<CTPatronAccount> stored = gson.fromJson(prefs.getString(KEY_ACCOUNTS, "[]"), new TypeToken<List<CTPatronAccount>>() {}.getType());
        accounts = stored == null ? new ArrayList<>() : stored;
    }

    /** The one manager of the running application. */
    public static CTAccountManager sharedInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A new manager, with the accounts reloaded from preferences, is made when the application
        // context differs, so the old one's listeners and queue are no longer used.
        if (instance == null || instance.context != appContext) {
            instance = new CTAccountManager(appContext);
        }
        return instance;
    }

    public void setAPIVersion(String apiVersion, String libraryCode) {
        this.apiVersion = apiVersion;
        this.libraryCode = libraryCode;
    }

    //MARK: Stored accounts

    /** The stored list itself; addAccount and removeAccountWithBarcode change it in place. */
    public List<CTPatronAccount> getAllStoredAccounts() {
        return accounts;
    }

    public int numberOfAccounts() {
        return accounts.size();
    }

    /** Stores the account, replacing a stored one with the same barcode. */
    public void addAccount(CTPatronAccount account) {
        // Matching by barcode keeps the replaced account in its slot; with [A:111, B:222], adding
        // a new 222 sets index 1 and the size stays 2.
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).barcode.equals(account.barcode)) {
                accounts.set(i, account);
                save();
                return;
            }
        }
        accounts.add(account);
        save();
    }

    public void removeAccountWithBarcode(String barcode) {
        // Walking from the end means remove(i) never shifts an entry that is still to be visited,
        // so every duplicate goes; the list is saved even when nothing matched.
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i).barcode.equals(barcode)) {
                accounts.remove(i);
            }
        }
        save();
    }

    private void save() {
        // commit writes synchronously, so the list is on disk before the caller goes on.
        prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(accounts)).commit();
    }

    //MARK: Web service

    public void validateCredentials(final String barcode, final String password) {
        // This throwaway account only carries the barcode and password that send puts into the
        // URL.
        CTPatronAccount credentials = new CTPatronAccount();
        credentials.barcode = barcode;
        credentials.password = password;
        send("validate", credentials, "", json -> {
            if (validationListener == null) {
                return;
            }
            if (json.optBoolean("valid")) {
                // The password that was passed in is set on the parsed patron so that requests
                // later built from this account by send carry it.
                CTPatronAccount account = gson.fromJson(json.optJSONObject("patron").toString(), CTPatronAccount.class);
                account.password = password;
                validationListener.onAccountValidated(account);
            } else {
                validationListener.validationFailed();
            }
        }, (message, code) -> {
            if (validationListener != null) {
                validationListener.didFailWithError(message, code);
            }
        });
    }

    public void getCheckouts(final CTPatronAccount patron) {
        send("checkouts", patron, "", json -> {
            if (accountItemsListener != null) {
                // items gives an empty list when the answer has no such array.
                List<CTCheckoutItem> items = items(json, "checkouts", new TypeToken<List<CTCheckoutItem>>() {}.getType());
                // withFines changes the caller's own patron object and returns it, so the listener
                // gets that same object.
                accountItemsListener.didReceiveCheckouts(items, withFines(patron, json));
            }
        }, this::itemsFailed);
    }

    public void getHolds(final CTPatronAccount patron) {
        send("holds", patron, "", json -> {
            if (accountItemsListener != null) {
                List<CTHoldItem> items = items(json, "holds", new TypeToken<List<CTHoldItem>>() {}.getType());
                accountItemsListener.didReceiveHolds(items, withFines(patron, json));
            }
        }, this::itemsFailed);
    }

    /** Renews checkouts or cancels, freezes or unfreezes holds, named by their record ids. */
    public void manageItems(List<String> recordIds, CTPatronAccount patron, final AccountItemAction action) {
        // Any action other than the first three, which leaves only Unfreeze, falls through to
        // "unsuspend".
        String route = action == AccountItemAction.kAccountItemActionRenew ? "renew"
                : action == AccountItemAction.kAccountItemActionCancel ? "cancel"
                : action == AccountItemAction.kAccountItemActionFreeze ? "suspend" : "unsuspend";
        // Ids are joined with commas and then encoded, so ["12","34"] becomes
        // "&recordIds=12%2C34".
        send(route, patron, query("recordIds", String.join(",", recordIds)), json -> {
            if (accountItemsListener != null) {
                accountItemsListener.itemActionSuccessful(json.optBoolean("success"), json.optString("message"), action);
            }
        }, this::itemsFailed);
    }

    /** Places a hold on the record for the patron; pickupLocation is a branch code, volumeId may be "". */
    public void requestItem(String recordId, final CTPatronAccount patron, String pickupLocation, String volumeId) {
        // query turns a null pickupLocation or volumeId into an empty value, so all three keys are
        // always sent.
        send("request", patron, query("recordId", recordId) + query("pickupLocation", pickupLocation) + query("volumeId", volumeId), json -> {
            if (itemRequestListener != null) {
                itemRequestListener.itemRequestSuccessful(json.optBoolean("success"), json.optString("message"), patron);
            }
        }, (message, code) -> {
            if (itemRequestListener != null) {
                itemRequestListener.didFailWithError(message, code);
            }
        });
    }

    /** Checks out the copy with this item barcode to the patron. */
    public void checkoutItem(final String itemBarcode, CTPatronAccount patron) {
        send("checkout", patron, query("item", itemBarcode), json -> {
            if (itemCirculationListener != null) {
                itemCirculationListener.circulationRequestSuccessful(json.optBoolean("success"), json.optString("message"),
                        CirculationAction.kCirculationActionCheckout, itemBarcode, json.optString("title"), json.optString("dueDate"));
            }
        }, (message, code) -> {
            if (itemCirculationListener != null) {
                itemCirculationListener.didFailWithError(message, code);
            }
        });
    }

    private void itemsFailed(String message, int code) {
        if (accountItemsListener != null) {
            accountItemsListener.didFailWithError(message, code);
        }
    }

    private <T> List<T> items(JSONObject json, String key, Type type) {
        // A missing array becomes the text "null", Gson parses that to null, and the next line
        // returns an empty list.
        List<T> items = gson.fromJson(String.valueOf(json.optJSONArray(key)), type);
        return items == null ? new ArrayList<>() : items;
    }

    private static CTPatronAccount withFines(CTPatronAccount patron, JSONObject json) {
        JSONObject current = json.optJSONObject("patron");
        if (current != null) {
            // optDouble falls back to the fines already held, so a missing or non-numeric
            // totalFines leaves them unchanged.
            patron.totalFines = current.optDouble("totalFines", patron.totalFines);
        }
        return patron;
    }

    private static String query(String key, String value) {
        // Every pair starts with "&": query("barcode", "A B") gives "&barcode=A%20B".
        return "&" + key + "=" + Uri.encode(value == null ? "" : value);
    }

    private void send(String route, CTPatronAccount patron, String extraQuery, final Answer answer, final Failure failure) {
        // substring(1) drops the barcode pair's leading "&" so that it follows "?" directly, e.g.
        // <base>v1/lib/patron/holds?barcode=123&password=...&recordIds=...
        String url = new CTConfigurationManager(context).getWebServiceUrl() + apiVersion + "/" + libraryCode + "/patron/" + route
                + "?" + query("barcode", patron.barcode).substring(1) + query("password", patron.password) + extraQuery;
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // A null request body makes Volley send a GET; the failure gets status 0 when no HTTP
        // response came back.
        queue.add(new JsonObjectRequest(url, null, answer::received,
                error -> failure.failed(errorMessage(error), error.networkResponse == null ? 0 : error.networkResponse.statusCode)));
    }

    /**
     * With no response the message is fixed. Otherwise the body's JSON "message" is used, and a
     * body that is not JSON or has no message gives the status text instead, e.g. "...answered
     * with status 503."
     */
    private static String errorMessage(VolleyError error) {
        if (error.networkResponse == null) {
            return "Unable to reach the library's web service.";
        }
        try {
            return new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).getString("message");
        } catch (Exception e) {
            return "The library's web service answered with status " + error.networkResponse.statusCode + ".";
        }
    }
}
