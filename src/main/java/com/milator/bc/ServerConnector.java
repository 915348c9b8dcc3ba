/*
 * Keeps the app's local conference data in step with the server and sends user actions back to it.
 * A single shared instance owns one Retrofit API and one ServerHelper, both built on the same
 * OkHttpClient. Each download method asks ServerHelper whether its cache file has changed since
 * the time PrefManager stored for that address. If it has, the method fetches the file
 * synchronously, hands the lists to the managers, and only then saves the new time. The send
 * methods attach the stored mobile token and return the server's success flag.
 */
package com.milator.bc;

import com.milator.Config;
import com.milator.bl.ConferencesManager;
import com.milator.bl.ExpertManager;
import com.milator.bl.LocationManager;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bl.SponsorManager;
import com.milator.bo.LastModifiedState;
import com.milator.bo.Program;
import com.milator.bo.response.AllDataResponse;
import com.milator.bo.response.BaseResponse;
import com.milator.bo.response.LocaleResponse;
import com.milator.bo.response.OperationResponse;
import com.milator.bo.response.TokenResponse;
import com.milator.helper.ServerHelper;
import com.j256.ormlite.misc.TransactionManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

import timber.log.Timber;

public class ServerConnector {

    public static final String LOCALE_ADDRESS = "http://conference.example/content/cache/locale-en.json";
    public static final String CONFERENCE_ADDRESS = "http://conference.example/content/cache/conference-9.json";
    public static final String EXPERT_ADDRESS = "http://conference.example/content/cache/speakers-9.json";
    public static final String SPONSORS_ADDRESS = "http://conference.example/content/cache/sponsors-9.json";
    public static final String PROGRAMS_ADDRESS = "http://conference.example/content/cache/program-9.json";
    public static final String FULL_REQUEST_ADDRESS = "http://conference.example/content/cache/FULL-9.json";

    /**
     * Created eagerly when the class loads, so the Retrofit setup below runs once, before any
     * caller can reach it.
     */
    private static final ServerConnector instance = new ServerConnector();

    public static ServerConnector getInstance() {
        return instance;
    }

    private final ServerRequestApi requestAPI;
    private final ServerHelper serverHelper;

    /**
     * Private, so getInstance is the only way to get a connector.
     */
    private ServerConnector() {
        Retrofit.Builder retrofitBuilder =
                new Retrofit.Builder().addConverterFactory(MoshiConverterFactory.create()).baseUrl(
                        Config.CONFERENCE_DOMAIN);
        OkHttpClient client = new OkHttpClient();
        retrofitBuilder.client(client);
        // ServerHelper gets the same client Retrofit uses, so the change checks and the data
        // requests share one connection pool.
        serverHelper = new ServerHelper(client);
        Retrofit retrofit = retrofitBuilder.build();
        requestAPI = retrofit.create(ServerRequestApi.class);
    }

    /**
     * An answer with an error status has no body: it fails as an I/O error, like a lost
     * connection.
     */
    private static <T> T body(Call<T> call) throws IOException {
        // execute runs the call on the calling thread and blocks until the answer arrives, so
        // every public method here blocks as well.
        Response<T> response = call.execute();
        if (!response.isSuccessful()) {
            throw new IOException("Server answered " + response.code());
        }
        return response.body();
    }

    // Downloading functions
    public void downloadAllData() throws SQLException, IOException {
        // Downloading the full file covers every table the other download methods fill one by one.
        final LastModifiedState state =
                serverHelper.getLastModifiedState(FULL_REQUEST_ADDRESS);
        // Nothing is downloaded or written when the file is unchanged, and the stored time stays
        // as it is.
        if (!state.isModified()) {
            Timber.d("We don't need to download all of conf data.");
            return;
        }

        Timber.d("We need to download/update all of conf data.");
        // The whole file is fetched before the transaction opens, so the wait on the network does
        // not hold a database transaction.
        final AllDataResponse data = body(requestAPI.getSyncAllData());

        // These six updates commit together or not at all. The expert types, days and rooms are
        // written before the programs, and the experts before the program-expert links.
        TransactionManager.callInTransaction(
                DataBaseConnector.getInstance().getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        ExpertManager.getInstance()
                                .updateExpertTypeList(data.list_expert_types.getList());
                        ProgramManager.getInstance().updateDayList(data.list_days.getList());
                        ProgramManager.getInstance().updateRoomList(data.list_rooms.getList());
                        ProgramManager.getInstance()
                                .updateProgramList(data.list_programslive.getList());
                        ExpertManager.getInstance().updateExpertList(data.list_experts.getList());
                        ProgramManager.getInstance().updateProgramsExpertList(
                                data.list_programs_getexperts.getList());
                        return null;
                    }
                });

        // These three updates run outside the transaction, each on its own. If one of them throws,
        // the tables already written keep their new rows.
        SponsorManager.getInstance().updateSponsorList(data.list_sponsors.getList());
        LocationManager.getInstance().updateLocationList(data.list_locations.getList());
        ConferencesManager.getInstance().updateConferenceList(data.list_conferences.getList());

        // The time is saved last. Any exception above leaves the old time in place, so the next
        // call downloads the file again.
        PrefManager.getInstance()
                .setConferenceLastModifyTime(FULL_REQUEST_ADDRESS, state.lastModifiedTime);
    }

    /**
     * Follows the same steps as downloadAllData for the subset held in the conference file. Days,
     * rooms and expert types share one transaction, and locations and conferences are written
     * after it.
     */
    public void downloadConferenceData() throws SQLException, IOException {
        final LastModifiedState state =
                serverHelper.getLastModifiedState(CONFERENCE_ADDRESS);
        if (!state.isModified()) {
            Timber.d("We don't need to download conference data");
            return;
        }

        Timber.d("We need to download/update conference data.");
        final AllDataResponse data = body(requestAPI.getSyncConferenceData());

        TransactionManager.callInTransaction(
                DataBaseConnector.getInstance().getConnectionSource(),
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        ProgramManager.getInstance().updateDayList(data.list_days.getList());
                        ProgramManager.getInstance().updateRoomList(data.list_rooms.getList());
                        ExpertManager.getInstance()
                                .updateExpertTypeList(data.list_expert_types.getList());
                        return null;
                    }
                });

        LocationManager.getInstance().updateLocationList(data.list_locations.getList());
        ConferencesManager.getInstance().updateConferenceList(data.list_conferences.getList());

        PrefManager.getInstance()
                .setConferenceLastModifyTime(CONFERENCE_ADDRESS, state.lastModifiedTime);
    }

    public void downloadExpertsData() throws SQLException, IOException {
        LastModifiedState state = serverHelper.getLastModifiedState(EXPERT_ADDRESS);
        // Only one list is written, so no transaction is opened. The time is saved only after the
        // update returns.
        if (state.isModified()) {
            Timber.d("We need to download/update speakers data.");
            AllDataResponse data = body(requestAPI.getSyncExpertsData());
            ExpertManager.getInstance().updateExpertList(data.list_experts.getList());
            PrefManager.getInstance()
                    .setConferenceLastModifyTime(EXPERT_ADDRESS, state.lastModifiedTime);
        } else {
            Timber.d("We don't need to download speakers data.");
        }
    }

    public void downloadSponsorsData() throws SQLException, IOException {
        LastModifiedState state = serverHelper.getLastModifiedState(SPONSORS_ADDRESS);
        if (state.isModified()) {
            Timber.d("We need to download/update sponsors data.");
            AllDataResponse data = body(requestAPI.getSyncSponsorsData());
            SponsorManager.getInstance().updateSponsorList(data.list_sponsors.getList());
            PrefManager.getInstance()
                    .setConferenceLastModifyTime(SPONSORS_ADDRESS, state.lastModifiedTime);
        } else {
            Timber.d("We don't need to download sponsors data.");
        }
    }

    public void downloadProgramsData() throws SQLException, IOException {
        LastModifiedState state = serverHelper.getLastModifiedState(PROGRAMS_ADDRESS);
        if (state.isModified()) {
            Timber.d("We need to download/update programs data.");
            final AllDataResponse data = body(requestAPI.getSyncProgramsData());
            // Programs and their expert links are replaced together, so a failure in either rolls
            // back both.
            TransactionManager.callInTransaction(
                    DataBaseConnector.getInstance().getConnectionSource(),
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            ProgramManager.getInstance()
                                    .updateProgramList(data.list_programslive.getList());
                            ProgramManager.getInstance().updateProgramsExpertList(
                                    data.list_programs_getexperts.getList());
                            return null;
                        }
                    });
            PrefManager.getInstance()
                    .setConferenceLastModifyTime(PROGRAMS_ADDRESS, state.lastModifiedTime);
        } else {
            Timber.d("We don't need to download programs data.");
        }
    }

    public void downloadLocaleData() throws SQLException, IOException {
        // The device language picks the locale file to use. For example, "de" turns "-en." into
        // "-de." in the address, while "en" leaves it unchanged.
        String lang = Locale.getDefault().getLanguage();
        String deviceLang = LOCALE_ADDRESS.replace("-en.", "-" + lang + ".");
        String requestUrl;
        // When the language file is not available, lang is reset to "en" as well. The request path
        // and the language saved below then both name the English file.
        if (serverHelper.isAvailable(deviceLang)) {
            requestUrl = deviceLang;
        } else {
            lang = "en";
            requestUrl = LOCALE_ADDRESS;
        }
        String currentCountriesName = PrefManager.getInstance().getCurrentCountriesNameLanguage();
        // When the language differs from the one last downloaded, the stored time for this address
        // is cleared before the check.
        if (!lang.equalsIgnoreCase(currentCountriesName)) {
            PrefManager.getInstance().setConferenceLastModifyTime(requestUrl, null);
        }
        LastModifiedState state = serverHelper.getLastModifiedState(requestUrl);
        if (state.isModified()) {
            Timber.d("We need to download/update locale data.");
            // The API call takes lang as its path value, relative to the configured base URL.
            LocaleResponse data = body(requestAPI.getSyncLocaleData(lang));
            LocationManager.getInstance().setCountryList(data.getCountryList());
            ExpertManager.getInstance().updateExpertTypeList(data.getExpertTypeList());
            PrefManager.getInstance().setConferenceLastModifyTime(requestUrl, state.lastModifiedTime);
            // The language is stored only after both updates succeed. A failed download keeps the
            // old language, so the next call clears the time again.
            PrefManager.getInstance().setCurrentCountriesNameLanguage(lang);
        } else {
            Timber.d("We don't need to download locale data.");
        }
    }

    // Other Functionality
    public String generateMobileToken() throws IOException {
        // Both values are read from PrefManager and sent as query parameters.
        int osVersion = PrefManager.getInstance().getVersionOfOs();
        String deviceType = PrefManager.getInstance().getTypeOfDevice();
        // Returns the hash from the response's data, which callers can store as the mobile token.
        return (body(requestAPI.generateMobileToken(osVersion, deviceType)).data.hash);
    }

    public boolean sendRating(Program program) throws IOException {
        // The stored mobile token goes to the server as the hash parameter.
        String hash = PrefManager.getInstance().getMobileToken();
        return body(requestAPI.sendRating(hash, program.getId(), program.getRating()))
                .data.success;
    }

    public boolean sendFavourite(Program program) throws IOException {
        String hash = PrefManager.getInstance().getMobileToken();
        // The favourite flag is sent as 1 or 0.
        return body(requestAPI
                .sendFavourite(hash, program.getId(), program.isFavourite() ? 1 : 0)).data.success;
    }

    public boolean sendPushToken(String token) throws IOException {
        String hash = PrefManager.getInstance().getMobileToken();
        // Retrofit leaves out query parameters whose value is null, so no udid is sent.
        return body(requestAPI.sendPushToken(hash, token, null)).data.success;
    }
}
