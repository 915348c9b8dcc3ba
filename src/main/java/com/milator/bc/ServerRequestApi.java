/*
 * Declares the server's endpoints for Retrofit, which turns each method into a Call that
 * ServerConnector runs. Paths begin with "/", so each one resolves against the host of the base
 * URL. Fixed query values written in a path are sent together with the @Query parameters.
 */
package com.milator.bc;

import com.milator.bo.response.AllDataResponse;
import com.milator.bo.response.BaseResponse;
import com.milator.bo.response.LocaleResponse;
import com.milator.bo.response.OperationResponse;
import com.milator.bo.response.TokenResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ServerRequestApi {

    /**
     * The fixed device value in the path is sent along with the OS version and device type.
     */
    @GET("/resources/V2/mobile/generate.json?device=2")
    Call<BaseResponse<TokenResponse>> generateMobileToken(
            @Query("os_version") int osVersion,
            @Query("device_type") String deviceType
    );

    @GET("/resources/V2/programs/ratings.json?method=POST")
    Call<BaseResponse<OperationResponse>> sendRating(
            @Query("hash") String hash,
            @Query("program_id") long programId,
            @Query("rating") int rating
    );

    @GET("/resources/V2/programs/favourites.json?method=POST")
    Call<BaseResponse<OperationResponse>> sendFavourite(
            @Query("hash") String hash,
            @Query("program_id") long programId,
            @Query("favourite") int isFavourite
    );

    @GET("/resources/V2/mobile/generatePushToken.json?method=POST&conference_id=9&iphone=2")
    Call<BaseResponse<OperationResponse>> sendPushToken(
            @Query("hash") String hash,
            @Query("token") String pushToken,
            @Query("udid") String notUsed
    );

    /**
     * These cache paths match the addresses that ServerConnector checks for changes, so the check
     * and the download use the same file.
     */
    @GET("/content/cache/FULL-9.json")
    Call<AllDataResponse> getSyncAllData();

    @GET("/content/cache/speakers-9.json")
    Call<AllDataResponse> getSyncExpertsData();

    @GET("/content/cache/sponsors-9.json")
    Call<AllDataResponse> getSyncSponsorsData();

    @GET("/content/cache/program-9.json")
    Call<AllDataResponse> getSyncProgramsData();

    @GET("/content/cache/conference-9.json")
    Call<AllDataResponse> getSyncConferenceData();

    /**
     * The locale value fills the file name, so passing "en" fetches the same file as the English
     * address in ServerConnector.
     */
    @GET("/content/cache/locale-{locale}.json")
    Call<LocaleResponse> getSyncLocaleData(@Path("locale") String locale);
}
