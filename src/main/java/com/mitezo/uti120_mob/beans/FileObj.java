/*
 * Describes one listed file: name, paths, timestamps, an id, a check flag and a fileType meant to
 * hold one of the TYPE_ constants. It is Serializable so it can travel as an intent extra.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;

public class FileObj implements Serializable{
	public static final long serialVersionUID = 1318824539146791009L;
	/**
	 * These type codes are static but not final, so any code can reassign them.
	 */
	public static int TYPE_UNDEFINE = 0;
	public static int TYPE_IMG = 1;
	public static int TYPE_VIDE = 2;
	public String name;
	public String path;
	public String fullPath;
	public String createTime;
	public String createDate;
	public String modTime;
	public int id;
	public int fileType;
	public boolean isCheck;
}
