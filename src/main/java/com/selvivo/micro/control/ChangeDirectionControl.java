/*
 * Sends a driver's direction change to the server through Retrofit and reports the outcome with a
 * toast. Each call builds a fresh Retrofit client on APIs.DOMAIN with a Gson converter, creates
 * the ChangeDirectionAPI proxy and enqueues the request so it runs off the calling thread. The
 * callback then shows the result on the given activity.
 */
package com.selvivo.micro.control;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.selvivo.micro.API.ChangeDirectionAPI;
import com.selvivo.micro.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ChangeDirectionControl {
    private final String TAG = ChangeDirectionControl.class.getSimpleName();

    public void changeDirection(final Activity activity, Integer driverId,
                                Integer directionId) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIs.DOMAIN)
                .addConverterFactory(GsonConverterFactory.create()).build();

        final ChangeDirectionAPI changeDirectionAPI = retrofit.create(ChangeDirectionAPI.class);

        Call<JsonElement> request = changeDirectionAPI.changeDirection(driverId, directionId);
        // Only 200 and 500 lead to a toast; any other HTTP status, such as 404, is logged and
        // otherwise ignored.
        request.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                Log.e(TAG, "CallRequest: " + call.request().toString());
                Log.e(TAG, "ResponseCode: " + response.code());
                Log.e(TAG, "ResponseMessage: " + response.message());
                if (response.code() == Keys.SUCCESS) {
                    Log.e(TAG, "ResponseBody: " + response.body().toString());
                    Toast.makeText(activity, activity.getResources().getString(R.string.your_direction_changed), Toast.LENGTH_SHORT).show();

                } else if (response.code() == Keys.INTERNAL_SERVER_ERROR) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            // Reached when no usable HTTP response arrived, for example with no network or a body
            // Gson could not convert, so the user sees the connection error message.
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.e("onFailure", "onFailure: " + t.getMessage());
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
