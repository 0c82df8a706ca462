/*
 * Sends the offer wall's HTTP requests with OkHttp and hands each answer to an ADRequestListener
 * on the main thread. Every public request method builds its URL with url(), which puts the pub,
 * adwall and subid1 query parameters on a path under BASE_URL. It then passes that URL and a
 * Parser to call(), which enqueues the request. A 2xx body goes through the Parser, while other
 * statuses, IO errors and parse errors go to onFailure. deliver() posts each outcome to the main
 * looper, and getAdscendAPI() shares one instance and so one OkHttpClient.
 */
package com.privinex.sdk.rest;

import android.os.Handler;
import android.os.Looper;

import com.privinex.sdk.rest.model.Transaction;
import com.privinex.sdk.rest.request.ADSupportRequest;
import com.privinex.sdk.rest.video.ADRequestListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The offer server's REST client. The offer wall sets the ids of the user it shows. */
public class AdscendAPI {
    static final String BASE_URL = "https://privinex.example/v1/";
    /**
     * OffersActivity sets these from its intent extras; the request methods here take the ids as
     * arguments and don't read these fields.
     */
    public static String pubId, adwallId, subId1;
    /**
     * Created on the first getAdscendAPI() call and reused afterwards.
     */
    private static AdscendAPI api;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Bound to the main looper; deliver() uses it to move OkHttp's background callbacks onto the
     * UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Turns a successful response body into the payload given to onSuccess; each request method
     * supplies its own.
     */
    private interface Parser {
        Object parse(String body) throws JSONException;
    }

    public static AdscendAPI getAdscendAPI() {
        if (api == null)
            api = new AdscendAPI();
        return api;
    }

    public void getOffers(String pubId, String adwallId, String subId1, Hashtable<String, String> optional,
                          ADRequestListener listener) {
        HttpUrl.Builder url = url("offers", pubId, adwallId, subId1);
        // The optional entries are appended after pub, adwall and subid1 as extra query
        // parameters; a null table adds none.
        if (optional != null)
            for (Map.Entry<String, String> param : optional.entrySet())
                url.addQueryParameter(param.getKey(), param.getValue());
        call(new Request.Builder().url(url.build()), new Parser() {
            public Object parse(String body) throws JSONException {
                // The "offers" array becomes a list of string maps, one per offer; OffersActivity
                // reads their name, description and click_url keys.
                return maps(new JSONObject(body).getJSONArray("offers"));
            }
        }, listener);
    }

    public void getHistory(String pubId, String adwallId, String subId1, ADRequestListener listener) {
        call(new Request.Builder().url(url("transactions", pubId, adwallId, subId1).build()), new Parser() {
            public Object parse(String body) throws JSONException {
                // Unlike the other lists, history items are turned into Transaction objects rather
                // than maps.
                JSONArray array = new JSONObject(body).getJSONArray("transactions");
                ArrayList<Transaction> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++)
                    list.add(new Transaction(array.getJSONObject(i)));
                return list;
            }
        }, listener);
    }

    public void getCompletedTransactions(String pubId, String adwallId, String subId1, ADRequestListener listener) {
        call(new Request.Builder().url(url("transactions/completed", pubId, adwallId, subId1).build()), new Parser() {
            public Object parse(String body) throws JSONException {
                // The completed list is read from the "completed" key, not "transactions".
                return maps(new JSONObject(body).getJSONArray("completed"));
            }
        }, listener);
    }

    public void createSupportTicket(ADSupportRequest request, String pubId, String adwallId, String subId1,
                                    ADRequestListener listener) {
        // Posts the ticket's JSON from ADSupportRequest.toString() and reports the raw response
        // body on success.
        call(new Request.Builder().url(url("support", pubId, adwallId, subId1).build())
                .post(RequestBody.create(MediaType.get("application/json"), request.toString())), new Parser() {
            public Object parse(String body) {
                return body;
            }
        }, listener);
    }

    /**
     * Example: path "offers" with ids p, a and s gives BASE_URL +
     * "offers?pub=p&adwall=a&subid1=s".
     */
    private static HttpUrl.Builder url(String path, String pubId, String adwallId, String subId1) {
        return HttpUrl.get(BASE_URL + path).newBuilder().addQueryParameter("pub", pubId)
                .addQueryParameter("adwall", adwallId).addQueryParameter("subid1", subId1);
    }

    /**
     * Flattens each object in the array into a map from its keys to their getString values, so
     * nested structure is lost; an empty array gives an empty list.
     */
    private static ArrayList<Map<String, String>> maps(JSONArray array) throws JSONException {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, item.getString(key));
            }
            list.add(map);
        }
        return list;
    }

    /**
     * Both callbacks run on OkHttp's threads, and each path through them ends in one deliver()
     * call.
     */
    private void call(Request.Builder request, final Parser parser, final ADRequestListener listener) {
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure has no HTTP status, so the code is 0 and the payload is the
                // IOException.
                deliver(false, 0, e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read before the status is checked so that an error body can be
                    // passed to onFailure.
                    String body = response.body().string();
                    if (response.isSuccessful())
                        deliver(true, response.code(), parser.parse(body), listener);
                    else
                        deliver(false, response.code(), body, listener);
                } catch (Exception e) {
                    // A body-read or parse error keeps the HTTP status but carries the exception
                    // as payload, so a 200 response can still reach onFailure.
                    deliver(false, response.code(), e, listener);
                }
            }
        });
    }

    /**
     * Captures the result and makes the listener call on the main thread.
     */
    private void deliver(final boolean success, final int code, final Object payload, final ADRequestListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success)
                    listener.onSuccess(code, payload);
                else
                    listener.onFailure(code, payload);
            }
        });
    }
}
