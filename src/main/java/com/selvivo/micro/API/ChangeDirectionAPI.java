/*
 * Retrofit endpoint that form-posts a new direction_id for the transit trip whose id fills the URL
 * path, returning raw JSON.
 */
package com.selvivo.micro.API;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ChangeDirectionAPI {

    @FormUrlEncoded
    @POST("api/v2/transit_trips/{id}/change_direction/")
    Call<JsonElement> changeDirection(@Path("id") Integer id, @Field("direction_id") Integer direction_id);
}
