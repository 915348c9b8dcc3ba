/*
 * Callbacks through which a program-list loader gives a presentations screen its room and day
 * choices, the programs grouped under string keys, or a failure.
 */
package com.milator.ui.presentations;

import android.util.Pair;

import com.milator.bo.Day;
import com.milator.bo.Program;
import com.milator.bo.Room;

import java.util.List;

public interface ProgramListTaskInterface {
    void setupFragment(List<Room> rooms, List<Day> days, Day day, Room room, boolean programTypeSpinnerEnable);
    void setRetrievedDataToUI(List<Pair<String, List<Program>>> programs);
    void showErrorDialog(Exception e);
}
