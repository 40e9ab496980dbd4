/*
 * Pairs a temperature unit code with its display symbol, defaulting to Celsius.
 */
package com.mitezo.uti120_mob.beans;

public class HotUnitBean {
	public static final int Type_C = 0;
	public static final int Type_F = 1;
	public static final String Name_Type_C="℃";
	public static final String Name_Type_F="℉";
	public int id;
	/**
	 * type and name are separate fields; setting one does not update the other.
	 */
	public int type = Type_C;
	public String name = Name_Type_C;
}
