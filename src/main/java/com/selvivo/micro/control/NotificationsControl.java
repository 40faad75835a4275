/*
 * Fetches one page of a user's notifications through Retrofit and passes the parsed
 * NotificationsModel, together with the calling activity, to
 * NotificationsActivity.showNotifications. The request is enqueued, so the result arrives later in
 * the callback rather than as a return value.
 */
package com.selvivo.micro.control;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.selvivo.micro.API.NotificationsAPI;
import com.selvivo.micro.R;
import com.selvivo.micro.activities.NotificationsActivity;
import com.selvivo.micro.models.NotificationsModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationsControl {
    public void getNotifications(final Activity activity, String userId, String page) {
        
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(APIs.DOMAIN)
                .addConverterFactory(GsonConverterFactory.create()).build();

        final NotificationsAPI notificationsAPI = retrofit.create(NotificationsAPI.class);

        // userId and page are passed to the API unchanged as strings, so the page requested is
        // whatever the caller gives.
        Call<NotificationsModel> request = notificationsAPI.getNotifications(userId, page);

        request.enqueue(new Callback<NotificationsModel>() {
            @Override
            public void onResponse(Call<NotificationsModel> call, Response<NotificationsModel> response) {
                Log.e("CallRequest", "CallRequest: " + call.request().toString());
                Log.e("ResponseCode", "ResponseCode: " + response.code());
                Log.e("ResponseMessage", "ResponseMessage: " + response.message());
                // 200 shows the parsed body, 404 calls showNotifications with null in place of a
                // body, 500 shows the server error toast, and any other code is only logged.
                if (response.code() == Keys.SUCCESS) {
                    Log.e("ResponseBody", "ResponseBody: " + response.body().toString());
                    new NotificationsActivity().showNotifications(activity, response.body());
                } else if (response.code() == Keys.NOT_FOUND) {
                    new NotificationsActivity().showNotifications(activity,null);
                } else if (response.code() == Keys.INTERNAL_SERVER_ERROR) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<NotificationsModel> call, Throwable t) {
                Log.e("onFailure", "onFailure: " + t.getMessage());
                Toast.makeText(activity, activity.getResources().getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
