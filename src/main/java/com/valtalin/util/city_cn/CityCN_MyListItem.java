/*
 * A plain name and pcode pair. Both stay null until they are set, and the adapter and spinners
 * read them through the getters.
 */
package com.valtalin.util.city_cn;

/**
 * One row of the city database: a name and its code, which the next level's pcode refers to.
 */
public class CityCN_MyListItem {
	private String name;
	private String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
