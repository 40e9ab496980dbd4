/*
 * Holds a language choice whose type is meant to be one of the LType_ constants, with an id and a
 * display name.
 */
package com.mitezo.uti120_mob.beans;

public class LangBean {
	/**简体中文*/
	public static final int LType_CN_Simp = 0;
	/**繁体中文*/
	public static final int LType_CN_Trad = 1;
	/**英文*/
	public static final int LType_EN = 2;
	public int id;
	public int type;
	public String name;
}
