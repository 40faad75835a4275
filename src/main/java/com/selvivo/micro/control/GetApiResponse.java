/*
 * Wraps one Volley JsonObjectRequest. The constructor only builds the request, and nothing is sent
 * until addRequest queues it; Volley then calls back one of the two listeners.
 */
package com.selvivo.micro.control;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * One Volley JSON request: the answer goes to the success listener, a failure to the error
 * listener as text.
 */
public class GetApiResponse {

    public interface OnSuccessListenerResponse {
        void onSuccessResponse(JSONObject response);
    }

    public interface OnErrorListenerResponse {
        void onErrorResponse(String error);
    }

    private Context context;
    private JsonObjectRequest request;

    public GetApiResponse(int method, String url, JSONObject body, Context context,
                          final OnSuccessListenerResponse onSuccess, final OnErrorListenerResponse onError) {
        this.context = context;
        // The final listener parameters are captured by the anonymous Volley listeners, which
        // forward to them.
        request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                onSuccess.onSuccessResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf gives the error's toString, so the listener receives text rather
                // than the VolleyError.
                onError.onErrorResponse(String.valueOf(error));
            }
        });
    }

    public void addRequest() {
        // Each call creates and starts a new request queue through Volley.newRequestQueue.
        Volley.newRequestQueue(context).add(request);
    }
}
