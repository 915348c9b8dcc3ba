/*
 * Singleton that stores expert and expert-type records, serves them back from the database, and
 * groups an expert's programs by day for display. Updates write a whole list through the
 * connector's transactional update and then notify every registered OnUpdateExpertsListener. Read
 * methods log SQL errors and return null or an empty list instead of throwing. getExpertPrograms
 * collects the distinct days of an expert's programs, sorts them by start time, and pairs each
 * day's label with that day's programs. Those programs are sorted and have their parent programs
 * inserted before them. A collator built from Hungarian alphabet rules is exposed for callers that
 * sort names.
 */
package com.milator.bl;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.milator.bc.DataBaseConnector;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.ExpertType;
import com.milator.bo.Program;
import com.milator.listener.OnUpdateExpertsListener;

import java.sql.SQLException;
import java.text.Collator;
import java.text.ParseException;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ExpertManager {
	/**
	 * RuleBasedCollator syntax: letters in one comma group differ only by case, and each < marks a
	 * primary difference. Multi-letter entries such as cs or sz therefore sort as single letters
	 * after c or s.
	 */
	private static final String RULE_HUNGARIAN = "&a,A < á,Á < b,B < c,C < cs,Cs < d,D < dz,Dz < dzs,Dzs" +
		"< e,E < é,É < f,F < g,G < gy,Gy < h,H < i,I < í,Í < j,J" +
		"< k,K < l,L < ly,Ly < m,M < n,N < ny,Ny < o,O < ó,Ó" +
		"< ö,Ö < ő,Ő < p,P < q,Q < r,R < s,S < sz,Sz < t,T" +
		"< ty,Ty < u,U < ú,Ú < ü,Ü < ű,Ű < v,V < w,W < x,X < y,Y < z,Z < zs,Zs";
	private static final ExpertManager INSTANCE = new ExpertManager();
	private final List<OnUpdateExpertsListener> onUpdateExpertsListeners = new ArrayList<>();
	private Collator collator;

	public static ExpertManager getInstance() {
		return INSTANCE;
	}

	private ExpertManager() {
		// The collator is assigned only here; if the rules fail to parse, the default-locale
		// collator is used instead.
		try {
			collator = new RuleBasedCollator(RULE_HUNGARIAN);
		} catch (ParseException e) {
			Timber.w(e);
			collator = Collator.getInstance();
		}

	}

	public Collator getCollator() {
		return collator;
	}

	public void setOnUpdateExpertsListener(OnUpdateExpertsListener listener) {
		this.onUpdateExpertsListeners.add(listener);
	}

	public void removeOnUpdateExpertsListener(OnUpdateExpertsListener listener) {
		this.onUpdateExpertsListeners.remove(listener);
	}

	public void updateExpertList(List<Expert> expertList) throws SQLException {
		if (!expertList.isEmpty()) {
			DataBaseConnector.getInstance().updateTableFromListWithTransaction(expertList, Expert.class);

			for (OnUpdateExpertsListener listener : this.onUpdateExpertsListeners) {
				listener.onExpertsUpdate();
			}
		}
	}

	/**
	 * Notifies the same listeners as updateExpertList, and the callback takes no argument, so
	 * listeners cannot tell which table changed.
	 */
	public void updateExpertTypeList(List<ExpertType> expertTypeList) throws SQLException {
		if (!expertTypeList.isEmpty()) {
			DataBaseConnector.getInstance().updateTableFromListWithTransaction(expertTypeList, ExpertType.class);

			for (OnUpdateExpertsListener listener : this.onUpdateExpertsListeners) {
				listener.onExpertsUpdate();
			}
		}

	}

	public @Nullable Expert getExpertBy(int id) {
		try {
			return DataBaseConnector.getInstance().getById(id, Expert.class);
		} catch (SQLException e) {
			Timber.e(e, "getting Expert failed");
		}

		return null;
	}

	public List<Expert> getExpertList() {
		try {
			// Sorted in SQL by last name, then first name, case-insensitively through NOCASE
			// rather than the Hungarian collator. A database error yields an immutable empty list.
			return DataBaseConnector.getInstance().getDao(Expert.class)
				.queryBuilder()
				.orderByRaw("lastname COLLATE NOCASE, firstname COLLATE NOCASE")
				.query();
		} catch (SQLException e) {
			Timber.e(e, "failed to get expert list from db");
		}

		return Collections.emptyList();
	}

	public @Nullable ExpertType getExpertTypeBy(int id) {
		try {
			return DataBaseConnector.getInstance().getById(id, ExpertType.class);
		} catch (SQLException e) {
			Timber.e(e, "failed to get expertType from db");
		}

		return null;
	}

	public List<Pair<String, List<Program>>> getExpertPrograms(Expert expert) {
		final List<Pair<String, List<Program>>> programByDay = new ArrayList<>();
		final List<Program> programList = new ArrayList<>();
		final List<Day> dayList = new ArrayList<>();

		// Copying into a new list lets the sort and parent insertion below change this list rather
		// than the expert's own collection, though the Program objects themselves are shared.
		programList.addAll(expert.getConnectingPrograms());
		if (!programList.isEmpty()) {
			for (Program program : programList) {
				// Days not found in the database are skipped, so their programs are left out of
				// the result. Days are deduplicated by id, not by equals.
				Day currentDay = ProgramManager.getInstance().getDay(program.getDayId());
				if(currentDay != null && !isListContainElement(dayList, currentDay)) {
					dayList.add(currentDay);
				}
			}
			// Example: programs on days 3, 1 and 3 give the days [3, 1], which are reordered by
			// start timestamp. Each day then becomes one pair of its dated label and only its own
			// programs.
			sortDayList(dayList);

			for (Day currentDay : dayList) {
				Pair<String, List<Program>> programsWithDate = new Pair<>(currentDay.getDateWithDayName(),
					getProgramsFromListById(programList, currentDay.getId()));
				programByDay.add(programsWithDate);
			}

		}
		return programByDay;
	}

	/**
	 * Filters by day id, then hands the subset to sortProgramList, which also inserts parent
	 * programs.
	 */
	private List<Program> getProgramsFromListById(List<Program> programList, long dayId) {
		final List<Program> currentProgramsList = new ArrayList<>();
		for (Program program : programList) {
			if (program.getDayId() == dayId) currentProgramsList.add(program);
		}
		return sortProgramList(currentProgramsList);
	}

	private boolean isListContainElement(List<Day> dayList, Day day){
		for (Day currentDay : dayList){
			if(currentDay.getId() == day.getId()) return true;
		}
		return false;
	}

	/**
	 * Exchange sort in place: after pass i, position i holds the earliest remaining start
	 * timestamp.
	 */
	private void sortDayList(List<Day> dayList) {
		Day buffer;
		for (int i = 0; i < dayList.size() - 1 ; i++) {
			for (int j = i + 1; j < dayList.size(); j++) {
				if (dayList.get(i).getStartAtTimestamp() > dayList.get(j).getStartAtTimestamp()) {
					buffer = dayList.get(i);
					dayList.set(i, dayList.get(j));
					dayList.set(j, buffer);
				}
			}
		}
	}

	/**
	 * Orders by start timestamp, then end timestamp, then room order, using the same in-place
	 * exchange sort as sortDayList, and returns the list it was given.
	 */
	private List<Program> sortProgramList(List<Program> programList){
		Program buffer;
		for (int i = 0; i < programList.size() - 1 ; i++) {
			for (int j = i + 1; j < programList.size(); j++) {
				final Program currentProgram = programList.get(i);
				final Program nextProgram = programList.get(j);
				if (currentProgram.getStartTimestamp() > nextProgram.getStartTimestamp()) {
					buffer = programList.get(i);
					programList.set(i, programList.get(j));
					programList.set(j, buffer);
				} else if(currentProgram.getStartTimestamp() == nextProgram.getStartTimestamp()){
					if(currentProgram.getEndTimestamp() > nextProgram.getEndTimestamp()) {
						buffer = programList.get(i);
						programList.set(i, programList.get(j));
						programList.set(j, buffer);
					} else if(currentProgram.getEndTimestamp() == nextProgram.getEndTimestamp()) {
						if (currentProgram.getOrderOfRoom() > nextProgram.getOrderOfRoom()) {
							buffer = programList.get(i);
							programList.set(i, programList.get(j));
							programList.set(j, buffer);
						}
					}
				}
			}
		}
		// insert each child's parent program in front of it
		for (int i = 0; i < programList.size(); i ++) {
			// Example: [A, C] where C has parent P becomes [A, P, C]. i is then bumped past the
			// inserted parent so C is not visited twice. Two children of one parent each get the
			// parent inserted before them, and each child is marked as both first and last child.
			Program currentProgram = programList.get(i);
			if(currentProgram.getParentId() > 0){
				Program parent = ProgramManager.getInstance().getProgramById(currentProgram.getParentId());
				currentProgram.setFirstChild(true);
				currentProgram.setLastChild(true);
				programList.set(i, currentProgram);
				// A parent that is not stored (yet) is left out; the child is still listed.
				if (parent != null) {
					programList.add(i, parent);
					i++;
				}
			}
		}
		return programList;
	}

}
