/*
 * Decides when to pull data from the server and hands each download to ServerConnector.
 * downloadAllServerData fetches the full data set and locale data without any checks.
 * updateAllServerData refreshes five data sets only when a network is active and either the app is
 * in the foreground or the current time falls near the first and last conference days held by
 * ProgramManager.
 */
package com.milator.bl;

import android.content.Context;

import com.milator.Config;
import com.milator.bc.ServerConnector;
import com.milator.bo.Day;
import com.milator.helper.MilatorHelper;

import java.io.IOException;
import java.sql.SQLException;

import timber.log.Timber;

public class ServerManager {

    private static final ServerManager INSTANCE = new ServerManager();

    private ServerManager() {
    }

    public static ServerManager getInstance() {
        return ServerManager.INSTANCE;
    }


    public void downloadAllServerData() throws SQLException, IOException {
        ServerConnector.getInstance().downloadAllData();
        ServerConnector.getInstance().downloadLocaleData();
    }

    public void updateAllServerData(Context context) throws SQLException, IOException {
        if (!MilatorHelper.isActiveNetwork(context)) {
            Timber.d("No network connection");
            return;
        }

        ProgramManager programManager = ProgramManager.getInstance();
        Day firstDay = programManager.getFirstDay();
        Day lastDay = programManager.getLastDay();

        long currentDate = System.currentTimeMillis();
        // && binds tighter than ||, so once a network is active a foreground app refreshes even
        // with no days stored. Day timestamps are in seconds, hence the ×1000 to compare them with
        // the milliseconds of currentTimeMillis.
        if (firstDay != null && lastDay != null
            && lastDay.getEndAtTimestamp() * 1000 >= currentDate          // is during or ealier the event
            && firstDay.getStartAtTimestamp() * 1000 - Config.BEFORE_AFTER_DAY <= currentDate    // is less then 48 hrs before event
            || Config.isAppInForeground)
        {
            ServerConnector serverConnector = ServerConnector.getInstance();
            serverConnector.downloadConferenceData();
            serverConnector.downloadLocaleData();
            serverConnector.downloadExpertsData();
            serverConnector.downloadProgramsData();
            serverConnector.downloadSponsorsData();
        }

    }

}
