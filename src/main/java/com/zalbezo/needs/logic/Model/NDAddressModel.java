/*
 * Public fields with no accessors, filled straight from JSON or from a table row. A city's pid
 * equals its province's id, so the list can be grouped into two levels by pid.
 */
package com.zalbezo.needs.logic.Model;

/**
 * One row of the address table (DBCommon.AddressColumns); also the element of the shipped
 * assets/address.json. id: area code of the place, pid: the id of the province it lies in (0 for a
 * province), type "province" or "city", areano: telephone area code, od: display order.
 */
public class NDAddressModel {
	public int id;
	public String name;
	public String subname;
	public int pid;
	public String type;
	public String pinyin;
	public int areano;
	public int od;
}
