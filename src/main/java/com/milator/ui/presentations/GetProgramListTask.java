/*
 * Loads the days, rooms and grouped program list for the presentations screen on a background
 * thread and hands them to a ProgramListTaskInterface owner. doWorkInBackground returns the list
 * and also fills roomList, dayList, actDay, actRoom and the spinner flag as side results.
 * onSuccess passes those side results to owner.setupFragment before calling setRetrievedDataToUI,
 * so the owner holds its rooms and days before the list arrives. onStop clears the owner, and any
 * later result or error is then dropped.
 */
package com.milator.ui.presentations;

import android.util.Pair;

import com.milator.async.SafeAsyncTask;
import com.milator.bl.PrefManager;
import com.milator.bl.ProgramManager;
import com.milator.bo.Day;
import com.milator.bo.Program;
import com.milator.bo.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * args[0] is the label for the all-rooms entry; args[1] is a room id as decimal text, where -1
 * means no forced room.
 */
public class GetProgramListTask extends SafeAsyncTask<String, Void, List<Pair<String, List<Program>>>> {
    private ProgramListTaskInterface owner;

    private List<Room> roomList = null;
    private List<Day> dayList = null;
    private Day actDay = null;
    private Room actRoom = null;
    private boolean programTypeSpinnerEnable = false;


    public GetProgramListTask(ProgramListTaskInterface owner) {
        this.owner = owner;
    }

    @Override
    protected List<Pair<String, List<Program>>> doWorkInBackground(String... args) throws Exception {
        // Results of an earlier run are cleared so a rerun does not carry over its selections.
        roomList = null;
        dayList = null;
        actDay = null;
        actRoom = null;
        programTypeSpinnerEnable = false;

        // This synthetic room with id -2 stands for all rooms, and both this task and the fragment
        // load the whole day when it is selected.
        Room room = new Room();
        room.setColor("cccccc");
        room.setName(args[0]);
        room.setId(-2);
        roomList = new ArrayList<>();
        roomList.add(room);
        dayList = ProgramManager.getInstance().getDayList();

        String lastDay = PrefManager.getInstance().getLastDay();

        actDay = null;
        actRoom = null;

        if (dayList != null && !dayList.isEmpty()) {
            actDay = dayList.get(0);

            // The saved day is matched by its date string; with no saved day or no match, the
            // first day stays selected.
            for (Day day : dayList) {
                if (lastDay == null) {
                    break;
                }

                if (day.getDate().equals(lastDay)) {
                    actDay = day;
                    break;
                }
            }

            List<Room> rooms = ProgramManager.getInstance().getRoomListBy(actDay.getId());
            programTypeSpinnerEnable = true;

            // With exactly one room the all-rooms entry is dropped and the spinner is disabled;
            // with zero or several rooms the all-rooms entry stays first.
            if (rooms.size() == 1) {
                roomList = new ArrayList<>();
                programTypeSpinnerEnable = false;
            }

            roomList.addAll(rooms);

            String lastRoom = PrefManager.getInstance().getLastRoom();
            actRoom = roomList.get(0);

            for (Room room1 : roomList) {
                if (lastRoom == null) {
                    break;
                }

                if (room1.getName().equals(lastRoom)) {
                    actRoom = room1;
                    break;
                }
            }

            // A room id other than -1 overrides the saved room; -1 keeps the saved or first room,
            // and the all-rooms entry loads the whole day.
            int roomId = Integer.parseInt(args[1]);

            if (roomId != -1) {
                actRoom = ProgramManager.getInstance().getRoomBy(roomId);
                return ProgramManager.getInstance().getProgramListByRoomAndDayId(actRoom.getId(), actDay.getId());
            } else if (actRoom.getId() != -2) {
                return ProgramManager.getInstance().getProgramListByRoomAndDayId(actRoom.getId(), actDay.getId());
            } else {
                return ProgramManager.getInstance().getProgramListByDayId(actDay.getId());
            }
        } else {
            // With no days the result is null, which the owner turns into the empty state.
            return null;
        }
    }

    @Override
    protected void onSuccess(List<Pair<String, List<Program>>> programListPair) {
        super.onSuccess(programListPair);
        // owner is null after onStop, so a result that arrives after the fragment stopped is
        // dropped.
        if (owner != null) {
            owner.setupFragment(roomList, dayList, actDay, actRoom, programTypeSpinnerEnable);
            owner.setRetrievedDataToUI(programListPair);
        }
    }

    @Override
    protected void onException(Exception e) {
        super.onException(e);
        if (owner != null) {
            owner.showErrorDialog(e);
        }
    }

    public void onStop() {
        owner = null;
    }
}
