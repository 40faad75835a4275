/*
 * Requests the start and end stations of a trip through Retrofit and delivers the list, with the
 * trip id and calling activity, to MapHomeFragment.getStartAndEndStationsCallBack. Errors end in a
 * toast.
 */
package com.selvivo.micro.control;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.selvivo.micro.API.StartAndEndStationsAPI;
import com.selvivo.micro.R;
import com.selvivo.micro.fragments.MapHomeFragment;
import com.selvivo.micro.models.StartEndStationModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StartAndEndStationsControl {
    private final String TAG = StartAndEndStationsControl.class.getSimpleName();

    /**
     * tripId is final so the anonymous callback can pass it on when the reply comes in.
     */
    public void getStations(final Activity activity, final Integer tripId) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIs.DOMAIN)
                .addConverterFactory(GsonConverterFactory.create()).build();

        final StartAndEndStationsAPI stationsAPI = retrofit.create(StartAndEndStationsAPI.class);

        // Utilities.lang is read when the request is built, so a language change after this point
        // does not affect this request.
        Call<List<StartEndStationModel>> request = stationsAPI.getStations(tripId, Utilities.lang);

        request.enqueue(new Callback<List<StartEndStationModel>>() {
            @Override
            public void onResponse(Call<List<StartEndStationModel>> call, Response<List<StartEndStationModel>> response) {
                Log.e(TAG, "CallRequest: " + call.request().toString());
                Log.e(TAG, "ResponseCode: " + response.code());
                Log.e(TAG, "ResponseMessage: " + response.message());
                // Only 200 reaches the fragment callback. 500 shows a server error toast, other
                // codes are only logged, and a network or conversion failure in onFailure shows
                // the connection error toast.
                if (response.code() == Keys.SUCCESS) {
                    Log.e(TAG, "ResponseBody: " + response.body().toString());
                    new MapHomeFragment().getStartAndEndStationsCallBack(activity, tripId, response.body());

                }
                else if (response.code() == Keys.INTERNAL_SERVER_ERROR) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<List<StartEndStationModel>> call, Throwable t) {
                Log.e("onFailure", "onFailure: " + t.getMessage());
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
