/*
 * Retrofit endpoint fetching one page of driver messages for a driver id, with both values sent as
 * query parameters.
 */
package com.selvivo.micro.API;

import com.selvivo.micro.models.NotificationsModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NotificationsAPI
{
    @GET("api/v2/driver_messages?")
    Call<NotificationsModel> getNotifications
            (
            @Query("driver_id") String driver_id,
            @Query("page") String page);
}
