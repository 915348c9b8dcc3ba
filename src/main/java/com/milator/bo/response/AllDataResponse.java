/*
 * Carries the full data download as typed maps, one per entity kind. Callers turn a map into
 * entities with Data.getList, which also runs each entity's init step so derived fields are set
 * before use.
 */
package com.milator.bo.response;

import com.milator.bo.Conference;
import com.milator.bo.Day;
import com.milator.bo.Expert;
import com.milator.bo.ExpertType;
import com.milator.bo.Location;
import com.milator.bo.Program;
import com.milator.bo.ProgramsExpert;
import com.milator.bo.Room;
import com.milator.bo.Sponsor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllDataResponse {

	public Data<Room> list_rooms;

	public Data<ExpertType> list_expert_types;

	public Data<Expert> list_experts;

	public Data<Day> list_days;

	public Data<Program> list_programslive;

	public Data<ProgramsExpert> list_programs_getexperts;

	public Data<Location> list_locations;

	public Data<Sponsor> list_sponsors;

	public Data<Conference> list_conferences;

	public static class Data<I> {
		Map<String, I> data;

		/**
		 * Copies the map values into a new list whose order follows the map's iteration, then
		 * calls init on every element. Each element type must implement IInitializer or the cast
		 * throws ClassCastException, and data must be non-null.
		 */
		public List<I> getList() {
			List<I> list = new ArrayList<>(data.values());
			for (int i = 0; i < list.size(); i++) {
				((IInitializer) list.get(i)).init();
			}
			return list;
		}
	}

	public interface IInitializer {
		void init();
	}
}
