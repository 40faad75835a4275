/*
 * Retrofit endpoint listing a transit trip's main stops as StartEndStationModel items, with the
 * caller's language sent in the Accept-Language header.
 */
package com.selvivo.micro.API;

import com.selvivo.micro.models.StartEndStationModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface StartAndEndStationsAPI {

    @GET("api/v2/transit_trips/{id}/main_stops/")
    Call<List<StartEndStationModel>> getStations(@Path("id") Integer tripId,
                                                 @Header("Accept-Language") String language);
}
