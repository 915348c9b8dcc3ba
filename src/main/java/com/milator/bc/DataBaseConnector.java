/*
 * Owns the app's single ORMLite SQLite helper, and init must run with a Context before getInstance
 * returns non-null. onCreate builds every entity table. onUpgrade applies numbered steps in order,
 * each guarded by a version range, so a jump over several versions runs each matching step.
 * updateTableFromListWithTransaction and deleteUnused form a mark-and-sweep sync: upserted rows
 * are marked non-deletable, then the sweep deletes rows still marked deletable and re-marks the
 * survivors for the next sync.
 */
package com.milator.bc;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.milator.Config;
import com.milator.MilatorApplication;
import com.milator.R;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Conference;
import com.milator.bo.Country;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.ExpertType;
import com.milator.bo.IDeletable;
import com.milator.bo.Location;
import com.milator.bo.Program;
import com.milator.bo.ProgramsExpert;
import com.milator.bo.Room;
import com.milator.bo.Sponsor;
import com.milator.services.EmptyConferenceCheckerService;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class DataBaseConnector extends OrmLiteSqliteOpenHelper {
    private static DataBaseConnector instance;
    /**
     * Raising this makes the open helper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DB_VERSION = 7;


    public static void init(Context context) {
        instance = new DataBaseConnector(context);
    }

    public static DataBaseConnector getInstance() {
        return instance;
    }

    private DataBaseConnector(Context context) {
        // R.raw.ormlite_config supplies ORMLite's precomputed table configuration.
        super(context, Config.DB_NAME, null, DB_VERSION, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase aDatabase, ConnectionSource aConnectionSource) {
        // Create tables for DB objects
        try {
            TableUtils.createTable(connectionSource, Day.class);
            TableUtils.createTable(connectionSource, ExpertType.class);
            TableUtils.createTable(connectionSource, Expert.class);
            TableUtils.createTable(connectionSource, Room.class);
            TableUtils.createTable(connectionSource, Program.class);
            TableUtils.createTable(connectionSource, ProgramsExpert.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Sponsor.class);
            TableUtils.createTable(connectionSource, Conference.class);
            TableUtils.createTable(connectionSource, Country.class);

        } catch (SQLException e) {
            Timber.e(e, "Could not create database");
            throw new RuntimeException(e);
        } catch (java.sql.SQLException e) {
            // Rethrown so that a database with missing tables is not marked as created.
            Timber.e(e, "Could not create database");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDatabase, ConnectionSource aConnectionSource, int oldVersion,
                          int newVersion) {
        // Runs only for an upgrade from exactly 1 to exactly 2. It drops every table, zeroes the
        // stored server times and rebuilds the schema through onCreate.
        if (oldVersion == 1 && newVersion == 2) {
            aDatabase.execSQL("DROP TABLE IF EXISTS conference");
            aDatabase.execSQL("DROP TABLE IF EXISTS day");
            aDatabase.execSQL("DROP TABLE IF EXISTS expert");
            aDatabase.execSQL("DROP TABLE IF EXISTS experttype");
            aDatabase.execSQL("DROP TABLE IF EXISTS location");
            aDatabase.execSQL("DROP TABLE IF EXISTS program");
            aDatabase.execSQL("DROP TABLE IF EXISTS programsexpert");
            aDatabase.execSQL("DROP TABLE IF EXISTS room");
            aDatabase.execSQL("DROP TABLE IF EXISTS sponsor");
            aDatabase.execSQL("DROP TABLE IF EXISTS country");


            final PrefManager prefManager = PrefManager.getInstance();
            prefManager.setConferencesServerTime(0);
            prefManager.setDaysServerTime(0);
            prefManager.setExpertsServerTime(0);
            prefManager.setExpertTypesServerTime(0);
            prefManager.setLocationsServerTime(0);
            prefManager.setProgramsServerTime(0);
            prefManager.setProgramsExpertsServerTime(0);
            prefManager.setRoomsServerTime(0);
            prefManager.setSponsorsServerTime(0);
            onCreate(aDatabase, aConnectionSource);
        }

        // Range guards let steps chain: going from 4 to 7 runs the blocks for 5, 6 and 7 in that
        // order and skips this one.
        if (oldVersion < 3 && newVersion >= 3) {
            PrefManager.getInstance().setConferencesServerTime(0);
            // Existing conference rows get NULL in the two added columns.
            aDatabase.execSQL("ALTER TABLE 'conference' ADD programs_start_ts BIGINT");
            aDatabase.execSQL("ALTER TABLE 'conference' ADD programs_end_ts BIGINT");

        }

        if (oldVersion < 4 && newVersion >= 4) {
            // reset the stored last-modified times so the data is downloaded again
            final PrefManager prefManager = PrefManager.getInstance();
            prefManager.setConferenceLastModifyTime(ServerConnector.FULL_REQUEST_ADDRESS, null);
            prefManager.setConferenceLastModifyTime(ServerConnector.CONFERENCE_ADDRESS, null);
            prefManager.setConferenceLastModifyTime(ServerConnector.PROGRAMS_ADDRESS, null);
            prefManager.setConferenceLastModifyTime(ServerConnector.EXPERT_ADDRESS, null);
            prefManager.setConferenceLastModifyTime(ServerConnector.SPONSORS_ADDRESS, null);
            prefManager.setConferenceLastModifyTime(ServerConnector.LOCALE_ADDRESS, null);

            // add new columns
            aDatabase.execSQL("ALTER TABLE 'expert' ADD programs TEXT");
            aDatabase.execSQL("ALTER TABLE 'program' ADD experts TEXT");
            aDatabase.execSQL("ALTER TABLE 'program' ADD order_of_room INTEGER");
            // Started from inside the upgrade, using the application context, after the new
            // columns exist.
            EmptyConferenceCheckerService.startSync(MilatorApplication.getContext());

        }

        if (oldVersion < 5 && newVersion >= 5) {
            aDatabase.execSQL("ALTER TABLE 'program' ADD isFavouriteAlerted INTEGER");
        }

        if (oldVersion < 6 && newVersion >= 6) {
            aDatabase.execSQL("ALTER TABLE 'program' ADD start_timestamp_before_update BIGINT");
            // Runs after the ALTER, so the new column already exists when ProgramManager's update
            // executes.
            ProgramManager.getInstance().updateProgramsStartTimeBeforeServerUpdate();
        }

        if (oldVersion < 7 && newVersion >= 7) {
            aDatabase.execSQL("DROP TABLE IF EXISTS SponsorType");
        }
    }

    /**
     * ORMLite's queryForId returns null when no row has this id.
     */
    public <T> T getById(int id, Class<T> aClass) throws java.sql.SQLException {
        final Dao<T, Integer> dao = getDao(aClass);
        return dao.queryForId(id);
    }

    /**
     * All upserts run in one transaction, while deleteUnused runs afterwards, outside that
     * transaction.
     */
    public <T extends IDeletable> void updateTableFromListWithTransaction(final List<T> aList, final Class<T> aClass) throws java.sql.SQLException {

        TransactionManager.callInTransaction(getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final Dao<T, Integer> dao = getDao(aClass);
                for (T entity : aList) {
                    entity.setDeletable(false);
                    dao.createOrUpdate(entity);
                }
                return null;
            }
        });
        // Example: the table holds A and B marked deletable, and the list holds A and C. A and C
        // are saved as non-deletable, then the sweep deletes B and marks A and C deletable again.
        deleteUnused(aClass);
    }

    // Deletes rows that were not refreshed by the last update and marks the rest for the next one
    public <T extends IDeletable> void deleteUnused(Class<T> aClass) throws java.sql.SQLException {
        final Dao<T, Integer> dao = getDao(aClass);

        // Loads every row into memory, and each delete or update below is a separate statement.
        for (T entity : dao.queryForAll()) {
            if (entity.isDeletable()) {
                dao.delete(entity);
            } else {
                entity.setDeletable(true);
                dao.update(entity);
            }
        }
    }

}
