/*
 * Holds country and expert-type maps from a locale response and returns their values as new lists;
 * both maps must be filled before the getters are called.
 */
package com.milator.bo.response;

import com.milator.bo.Country;
import com.milator.bo.ExpertType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocaleResponse {


	private Map<String, Country> list_countries;
	private Map<String, ExpertType> list_expert_types;

	public List<Country> getCountryList() {
		return new ArrayList<>(list_countries.values());
	}

	public List<ExpertType> getExpertTypeList() {
		return new ArrayList<>(list_expert_types.values());
	}

}
