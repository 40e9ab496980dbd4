/*
 * A selectable list item: display name, id and whether it is checked.
 */
package com.mitezo.uti120_mob.beans;

public class SelectorBean {
	
	public String name;
	public int id;
	public boolean isCheck;

}
