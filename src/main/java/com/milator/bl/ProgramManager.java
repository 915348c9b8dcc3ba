/*
 * Reads and writes conference schedule data (days, rooms, programs, experts) through
 * DataBaseConnector DAOs, and keeps program state that exists only on the device across server
 * refreshes. Read paths build ordered lists: they expand top-level programs with their child
 * programs and insert parents ahead of favourited children. Write paths merge incoming server
 * lists into the stored rows and then notify the registered OnUpdatePresentationsListeners.
 * Toggling a favourite saves the flag, schedules or cancels a notification and starts
 * FavouriteJob. Alert rescheduling needs updateProgramsStartTimeBeforeServerUpdate to run before
 * new programs are stored, so that updateFavAlertTimes can compare the old start times with the
 * new ones.
 */
package com.milator.bl;

import android.support.annotation.Nullable;
import android.util.Pair;
import android.widget.ImageView;

import com.milator.MilatorApplication;
import com.milator.R;
import com.milator.bc.DataBaseConnector;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.ExpertType;
import com.milator.bo.Program;
import com.milator.bo.ProgramsExpert;
import com.milator.bo.Room;
import com.milator.listener.OnFavouritesListChangeListener;
import com.milator.listener.OnUpdatePresentationsListener;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

public class ProgramManager {

    /**
     * Created eagerly, so getInstance never returns null and needs no init step, unlike
     * PrefManager.
     */
    private static final ProgramManager INSTANCE = new ProgramManager();

    /**
     * A plain ArrayList: a listener added twice fires twice per update, and remove drops only its
     * first copy.
     */
    private final List<OnUpdatePresentationsListener> onUpdatePresentationsListeners = new ArrayList<>();

    public static ProgramManager getInstance() {
        return INSTANCE;
    }

    private ProgramManager() {
        // Exists only to defeat instantiation.
    }

    public void setOnUpdatePresentationsListener(
            OnUpdatePresentationsListener onUpdatePresentationsListener) {
        onUpdatePresentationsListeners.add(onUpdatePresentationsListener);
    }

    public void removeOnUpdatePresentationsListener(
            OnUpdatePresentationsListener onUpdatePresentationsListener) {
        onUpdatePresentationsListeners.remove(onUpdatePresentationsListener);
    }

    /**
     * Toggles the favourite flag and saves the row in both directions. A new favourite gets a
     * notification and a filled star. A removed favourite loses its notification and gets the
     * empty star, and only in that case is the optional listener told. FavouriteJob starts with
     * the program id in both cases.
     */
    public void handleFavouriteAction(Program item, ImageView starView,
                                      OnFavouritesListChangeListener onFavouritesListChangeListener) {
        if (!item.isFavourite()) {
            item.setFavourite(true);
            addProgramToFavourite(item);
            NotificationManager.getInstance(MilatorApplication.getContext())
                    .setNotificationForFavourite(item, item.getDay(), true);
            starView.setBackgroundResource(R.drawable.ic_star_filled_black_22dp);
        } else {
            item.setFavourite(false);
            addProgramToFavourite(item);
            NotificationManager.getInstance(MilatorApplication.getContext())
                    .removeNotificationForFavourite(item);
            starView.setBackgroundResource(R.drawable.ic_star_empty);
            if (onFavouritesListChangeListener != null) {
                onFavouritesListChangeListener.onFavouriteListChange(item);
            }
        }
        FavouriteJob.start(item.getId());
    }

    public List<Room> getRoomListBy(int aDayId) throws SQLException {
        // Returns the rooms of one day, sorted by order_of_room in ascending order.
        Dao<Room, ?> roomDao = DataBaseConnector.getInstance().getDao(Room.class);
        return roomDao.queryBuilder()
                .orderBy("order_of_room", true)
                .where()
                .eq("day_id", aDayId)
                .query();
    }

    public Room getRoomBy(int aRoomId) throws SQLException {
        return DataBaseConnector.getInstance().getById(aRoomId, Room.class);
    }

    public List<Day> getDayList() {
        List<Day> dayList;
        try {
            // Days are sorted by start time; a database error is logged and yields an empty list
            // instead of an exception.
            dayList = DataBaseConnector
                    .getInstance()
                    .getDao(Day.class)
                    .queryBuilder()
                    .orderBy("start_at_timestamp", true)
                    .query();
        } catch (SQLException e) {
            Timber.e(e, "failed to get day list from db");
            dayList = new ArrayList<>();
        }
        return dayList;
    }

    @Nullable
    public Day getDay(int aDayId) {
        try {
            return DataBaseConnector.getInstance().getById(aDayId, Day.class);
        } catch (SQLException e) {
            Timber.e(e, "failed to get day from db");
        }
        return null;
    }

    @Nullable
    public Day getFirstDay() throws SQLException {
        // Only start_at_timestamp is requested, so the other fields of the returned Day are not
        // read from the row; returns null when there are no days.
        return DataBaseConnector.getInstance().getDao(Day.class)
                .queryBuilder()
                .selectColumns("start_at_timestamp")
                .orderBy("start_at_timestamp", true)
                .queryForFirst();
    }

    public Day getLastDay() throws SQLException {
        // Takes the day with the latest start and requests only its end_at_timestamp column.
        return DataBaseConnector.getInstance().getDao(Day.class)
                .queryBuilder()
                .selectColumns("end_at_timestamp")
                .orderBy("start_at_timestamp", false)
                .queryForFirst();
    }

    public List<Program> getUnsyncedFavouritedProgramList() throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        // Returns programs whose favourite state has not yet been marked as synced; ratings have
        // their own flag below.
        return programDao.queryBuilder().where()
                .eq("isFavouriteSynced", false).query();
    }

    public List<Program> getUnsyncedRatedProgramList() throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        return programDao.queryBuilder().where()
                .eq("isRatingSynced", false).query();
    }

    public void updateProgram(Program aProgram) throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        programDao.update(aProgram);
    }

    /**
     * Saves the whole program row, whatever its favourite state; errors are logged rather than
     * thrown, so callers such as handleFavouriteAction carry on.
     */
    public void addProgramToFavourite(Program aProgram) {
        try {
            updateProgram(aProgram);
        } catch (SQLException e) {
            Timber.e(e, "Failed to update program");
        }
    }

    @Nullable
    public Program getProgramById(int aProgramId) {
        // Returns null both when the id is absent and when the query fails.
        Program program = null;
        try {
            program = DataBaseConnector.getInstance().getById(aProgramId, Program.class);
        } catch (SQLException e) {
            Timber.e(e, "Failed to get program");
        }
        return program;
    }

    private List<Program> getProgramList() throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        // Returns every program, sorted like the day lists; within this class only
        // updateProgramsStartTimeBeforeServerUpdate calls it.
        return programDao.queryBuilder()
                .orderBy("start_timestamp", true)
                .orderBy("end_timestamp", true)
                .orderBy("order_of_room", true)
                .query();
    }

    public List<Pair<String, List<Program>>> getProgramListByDayId(int aDayId)
            throws SQLException {
        List<Pair<String, List<Program>>> programList = new ArrayList<>();
        // Wraps the day's list as a single section with a null title.
        programList.add(new Pair<String, List<Program>>(null, getProgramListBy(aDayId)));
        return programList;
    }

    public List<Pair<String, List<Program>>> getProgramListByRoomAndDayId(int aRoomId, int aDayId)
            throws SQLException {
        List<Pair<String, List<Program>>> programList = new ArrayList<>();
        programList.add(new Pair<String, List<Program>>(null,
                getProgramListBy(aRoomId, aDayId)));
        return programList;
    }

    public List<Program> getProgramListBy(int aDayId) throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        // Fetches top-level programs (parent_id 0) of the day, ordered by start, end, then room
        // order; their children are merged in next.
        List<Program> programList = programDao.queryBuilder()
                .orderBy("start_timestamp", true)
                .orderBy("end_timestamp", true)
                .orderBy("order_of_room", true)
                .where()
                .eq("parent_id", 0)
                .and()
                .eq("day_id", aDayId)
                .query();
        programList = fillProgramListWithChildProgram(programList);
        return programList;
    }

    private List<Program> getProgramListBy(int aRoomId, int aDayId)
            throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        // Runs the same query as the day version, with an added room filter.
        List<Program> programList = programDao.queryBuilder()
                .orderBy("start_timestamp", true)
                .orderBy("end_timestamp", true)
                .orderBy("order_of_room", true)
                .where()
                .eq("parent_id", 0)
                .and()
                .eq("day_id", aDayId)
                .and()
                .eq("room_id", aRoomId)
                .query();
        programList = fillProgramListWithChildProgram(programList);
        return programList;
    }

    private List<Program> getProgramsByParentId(long aParentId) throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        List<Program> programList = programDao.queryBuilder()
                .orderBy("start_timestamp", true)
                .orderBy("end_timestamp", true)
                .orderBy("order_of_room", true)
                .where()
                .eq("parent_id", aParentId)
                .query();
        return programList;
    }

    /**
     * Builds a flat list in which each parent is followed directly by its children. For example,
     * parents P1 (children C1, C2) and P2 give P1, C1, C2, P2, with C1 flagged as first child and
     * C2 as last. A single child gets both flags, and a parent flagged isHasChild whose query
     * finds no rows is listed alone.
     */
    private List<Program> fillProgramListWithChildProgram(List<Program> aProgramList)
            throws SQLException {
        List<Program> totalProgramList = new ArrayList<>();
        for (Program program : aProgramList) {
            totalProgramList.add(program);
            if (program.isHasChild()) {
                List<Program> childProgramList = getProgramsByParentId(program.getId());
                if (childProgramList != null && !childProgramList.isEmpty()) {
                    Program firstChild = childProgramList.get(0);
                    Program lastChild = childProgramList.get(childProgramList.size() - 1);
                    firstChild.setFirstChild(true);
                    lastChild.setLastChild(true);
                    childProgramList.set(0, firstChild);
                    childProgramList.set(childProgramList.size() - 1, lastChild);
                    totalProgramList.addAll(childProgramList);
                }
            }
        }
        return totalProgramList;
    }

    /**
     * Builds favourites grouped by day: each day runs its own query, the first program of a
     * non-empty day carries the day's title as its section header, and a day whose query fails is
     * logged and skipped while the others still load.
     */
    public List<Program> getFavoritesProgramByDay() {
        List<Program> programList = new ArrayList<>();
        for (Day day : getDayList()) {
            try {
                Dao<Program, ?> programDao = DataBaseConnector
                        .getInstance()
                        .getDao(Program.class);
                List<Program> sessionList = programDao
                        .queryBuilder()
                        .orderBy("start_timestamp", true)
                        .orderBy("end_timestamp", true)
                        .orderBy("name", true)
                        .where()
                        .eq("isFavourite", true)
                        .and()
                        .eq("day_id", day.getId())
                        .query();
                // Runs before the header is set, so when a parent is inserted at position 0 the
                // header goes on that parent.
                checkPosterSession(sessionList);
                if (sessionList.size() > 0) {
                    sessionList.get(0).setSectionHeaderTitle(day.getDateWithDayName());
                    programList.addAll(sessionList);
                }
            } catch (SQLException e) {
                Timber.e(e, "Failed to update program");
            }
        }
        return programList;
    }

    /**
     * Marks the last favourited child of each parent, and inserts the parent before a block of
     * children when the parent is not already just above it. Example: favourites [A, C1, C2],
     * where C1 and C2 share parent P and A has no children. At i=1 the previous item A is not a
     * parent and its parent id differs, so P is fetched and inserted at 1, giving [A, P, C1, C2].
     * C2 is marked as last child because it ends the list.
     */
    private void checkPosterSession(List<Program> aSessionList) {
        for (int i = 0; i < aSessionList.size(); i++) {
            // At the list ends, previous and next fall back to the current element; a child at the
            // end is the last of its block.
            int previousPosition = i == 0 ? 0 : i - 1;
            Program previousSession = aSessionList.get(previousPosition);
            Program currentSession = aSessionList.get(i);
            int nextPosition = i < aSessionList.size() - 1 ? i + 1 : aSessionList.size() - 1;
            Program nextSession = aSessionList.get(nextPosition);
            if (currentSession.isChildren() && (nextPosition == i
                    || currentSession.getParentId() != nextSession.getParentId())) {
                currentSession.setLastChild(true);
            }
            if ((currentSession.isChildren() && i == 0) ||
                    (!previousSession.isHasChild() && currentSession.isChildren() &&
                            previousSession.getParentId() != currentSession.getParentId())) {
                // After the insert, the same child moves to i+1 and is visited again with the
                // parent as its predecessor; the parent's isHasChild flag is what stops a second
                // insert.
                Program parentSession = getProgramById(currentSession.getParentId());
                if (parentSession != null) {
                    aSessionList.add(i, parentSession);
                }
            }
        }

    }

    /**
     * Returns every favourite regardless of day, sorted by start, end, then name.
     */
    public List<Program> getFavouritesPrograms() throws SQLException {
        Dao<Program, ?> programDao = DataBaseConnector.getInstance().getDao(Program.class);
        List<Program> programList = programDao.queryBuilder()
                .orderBy("start_timestamp", true)
                .orderBy("end_timestamp", true)
                .orderBy("name", true)
                .where()
                .eq("isFavourite", true)
                .query();
        return programList;
    }

    /**
     * The upserts run in one transaction; deleteUnused and the listener calls come after it, and
     * all of this is skipped for an empty list.
     */
    public void updateRoomList(final List<Room> aRoomList) throws SQLException {
        if (!aRoomList.isEmpty()) {
            DataBaseConnector dataBaseConnector = DataBaseConnector.getInstance();
            TransactionManager
                    .callInTransaction(dataBaseConnector.getConnectionSource(), new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            updateRooms(aRoomList);
                            return null;
                        }
                    });
            dataBaseConnector.deleteUnused(Room.class);
            for (OnUpdatePresentationsListener listener : onUpdatePresentationsListeners) {
                listener.onUpdatePresentationsListener();
            }
        }
    }

    private void updateRooms(List<Room> aRoomList) throws SQLException {
        Dao roomDao = DataBaseConnector.getInstance().getDao(Room.class);
        for (Room room : aRoomList) {
            // An existing row keeps its stored day id instead of taking the incoming one.
            Room existedRoom = (Room) roomDao.queryForId(room.getId());
            if (existedRoom != null) {
                room.setDayId(existedRoom.getDayId());
            }
            room.setDeleted(false);
            roomDao.createOrUpdate(room);
        }
    }

    public void updateRoom(Room aRoom) throws SQLException {
        Dao<Room, ?> roomDao = DataBaseConnector.getInstance().getDao(Room.class);
        roomDao.update(aRoom);
    }

    /**
     * Unlike the room update, listeners are notified even for an empty list; alerts are re-checked
     * only when PrefManager's favourite alert time is above zero.
     */
    public void updateProgramList(List<Program> aProgramList) throws SQLException {
        if (!aProgramList.isEmpty()) {
            updateList(aProgramList);
        }
        if (PrefManager.getInstance().getFavouritesAlertTime() > 0) {
            updateFavAlertTimes();
        }
        for (OnUpdatePresentationsListener listener : onUpdatePresentationsListeners) {
            listener.onUpdatePresentationsListener();
        }
    }

    /**
     * Works in two passes. The first upserts every program and carries over fields from the stored
     * row; the second copies parent start and end times onto children. The second pass starts only
     * after every row is written, so a parent that comes later in the list is already stored when
     * its child is handled.
     */
    private void updateList(List<Program> aProgramList) throws SQLException {
        DataBaseConnector dataBaseConnector = DataBaseConnector.getInstance();
        Dao programDao = dataBaseConnector.getDao(Program.class);
        for (Program program : aProgramList) {
            Program existingProgram = (Program) programDao.queryForId(program.getId());
            if (existingProgram != null) {
                // These values are taken from the stored row so that the incoming server object
                // does not overwrite them.
                program.setFavourite(existingProgram.isFavourite());
                program.setFavouriteAlerted(existingProgram.isFavouriteAlerted());
                program.setStartTimestampBeforeUpdate(existingProgram.getStartTimestampBeforeUpdate());
                program.setRating(existingProgram.getRating());
                program.setFavouriteSynced(existingProgram.isFavouriteSynced());
                program.setRatingSynced(existingProgram.isRatingSynced());
                program.setHasChild(existingProgram.isHasChild());
                program.setHintHide(existingProgram.isHintHide());
            }
            program.setDeleted(false);
            programDao.createOrUpdate(program);
        }
        for (Program program : aProgramList) {
            if (program.getParentId() > 0) {
                //if there is parent of this then add parents time to this
                Program parentProgram = dataBaseConnector.getById(program.getParentId(), Program.class);
                // Writes the parent only when its child marker actually changes.
                if (!parentProgram.isHasChild()) {
                    parentProgram.setHasChild(true);
                    updateProgram(parentProgram);
                }
                // A child's own times are replaced by its parent's, so the child shares the
                // parent's time slot for sorting and alerts.
                program.setStartTimestamp(parentProgram.getStartTimestamp());
                program.setEndTimestamp(parentProgram.getEndTimestamp());
                updateProgram(program);
            }
        }
        dataBaseConnector.deleteUnused(Program.class);
    }

    /**
     * Reschedules alerts for favourites whose start time changed since
     * updateProgramsStartTimeBeforeServerUpdate ran. Start timestamps are in seconds, hence the
     * factor 1000: a stored 60 becomes 60000 ms, and the program gets a new alert only if that
     * lies after the current time. An alert that already fired is not removed, and a moved program
     * whose new start is in the past gets no alert.
     */
    public void updateFavAlertTimes() throws SQLException {
        List<Program> programList = getInstance().getFavouritesPrograms();
        NotificationManager notificationManager = NotificationManager
                .getInstance(MilatorApplication.getContext());
        for (Program program : programList) {
            Day day = getInstance().getDay(program.getDayId());
            if (program.getStartTimestamp() != program.getStartTimestampBeforeUpdate()) {
                if (!program.isFavouriteAlerted()) {
                    notificationManager.removeNotificationForFavourite(program);
                }
                if (program.getStartTimestamp() * 1000L > System.currentTimeMillis()) {
                    notificationManager.setNotificationForFavourite(program, day, true);
                }
            }
        }
    }

    /**
     * Copies each program's current start time into startTimestampBeforeUpdate; run it before
     * storing server programs so that updateFavAlertTimes has the old value to compare. An SQL
     * error ends the loop early and is logged.
     */
    public void updateProgramsStartTimeBeforeServerUpdate() {
        try {
            List<Program> programList = getProgramList();
            for (Program program : programList) {
                program.setStartTimestampBeforeUpdate(program.getStartTimestamp());
                updateProgram(program);
            }
        } catch (SQLException e) {
            Timber.e(e, "Failed to update programs start time");
        }
    }

    /**
     * Empty lists are ignored; a non-empty list is stored without notifying listeners, unlike days
     * and rooms.
     */
    public void updateProgramsExpertList(List<ProgramsExpert> aProgramsExpertList)
            throws SQLException {
        if (!aProgramsExpertList.isEmpty()) {
            DataBaseConnector dataBaseConnector = DataBaseConnector.getInstance();
            dataBaseConnector.updateTableFromListWithTransaction(aProgramsExpertList,
                    ProgramsExpert.class);
        }
    }

    /**
     * Listeners are told only after a non-empty day list has been stored.
     */
    public void updateDayList(List<Day> aDayList) throws SQLException {
        if (!aDayList.isEmpty()) {
            DataBaseConnector dataBaseConnector = DataBaseConnector.getInstance();
            dataBaseConnector.updateTableFromListWithTransaction(aDayList, Day.class);
            for (OnUpdatePresentationsListener listener : onUpdatePresentationsListeners) {
                listener.onUpdatePresentationsListener();
            }
        }
    }

    /**
     * Groups a program's experts by type for display. A pair missing either side adds no expert,
     * though a pair with a type still records that type. Types are ordered by sortExpertTypeList;
     * each then gets a section titled with its capitalized name, holding its experts sorted by
     * their own ordering. When no pair had both sides, the result is empty even if types were
     * seen; otherwise a type with no experts still gets an empty section.
     */
    public List<Pair<String, List<Expert>>> getExpertByProgram(Program aProgram) {
        List<Pair<String, List<Expert>>> programExpertList = new ArrayList<>();
        List<ExpertType> expertTypeList = new ArrayList<>();
        List<Expert> allExpertList = new ArrayList<>();
        for (Pair<Expert, ExpertType> pair : aProgram.getConnectingExperts()) {
            if (pair.second != null && !isListContainElement(expertTypeList, pair.second)) {
                expertTypeList.add(pair.second);
            }
            if (pair.first != null && pair.second != null) {
                Expert expert = pair.first;
                // Writes the type id into the Expert object from the pair; the grouping loop below
                // matches on that id.
                expert.setTypeId(pair.second.getId());
                allExpertList.add(expert);
            }
        }
        sortExpertTypeList(expertTypeList);
        for (ExpertType expertType : expertTypeList) {
            List<Expert> currentTypeExpertList = new ArrayList<>();
            if (!allExpertList.isEmpty()) {
                for (Expert expert : allExpertList) {
                    if (expert.getTypeId() == expertType.getId()) {
                        currentTypeExpertList.add(expert);
                    }
                }
                Collections.sort(currentTypeExpertList);
                programExpertList.add(new Pair<>(getFormattedExpertTypeName(expertType.getName())
                        , currentTypeExpertList));
            }
        }
        return programExpertList;
    }

    /**
     * Trims the name and upper-cases its first letter, so " speaker" becomes "Speaker". An empty
     * or all-blank name has no first character, and the array access then throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getFormattedExpertTypeName(String expertTypeName) {
        char[] charArray = expertTypeName.trim().toCharArray();
        charArray[0] = Character.toUpperCase(charArray[0]);
        return new String(charArray);
    }

    /**
     * Sorts in place by getOrder in ascending order, swapping pairs, but skips any pair where
     * either order is -1 or lower. Example: orders [3, -1, 1] compare 3 with 1 and swap, giving
     * [1, -1, 3]; the -1 entry stays where it was.
     */
    private void sortExpertTypeList(List<ExpertType> aTypeList) {
        for (int i = 0; i < aTypeList.size() - 1; i++) {
            for (int j = i + 1; j < aTypeList.size(); j++) {
                ExpertType element1 = aTypeList.get(i);
                ExpertType element2 = aTypeList.get(j);
                if (element1.getOrder() > -1 && element2.getOrder() > -1 &&
                        element1.getOrder() > element2.getOrder()) {
                    aTypeList.set(i, element2);
                    aTypeList.set(j, element1);
                }
            }
        }
    }

    /**
     * Matches by id, not by object identity, so two ExpertType objects with the same id count
     * once.
     */
    private boolean isListContainElement(List<ExpertType> aExpertTypeList, ExpertType aExpertType) {
        for (ExpertType expertType : aExpertTypeList) {
            if (expertType.getId() == aExpertType.getId()) {
                return true;
            }
        }
        return false;
    }

}
