/*
 * Groups file entries under one creation date, with a flag marking the group as a header row.
 */
package com.mitezo.uti120_mob.beans;

import java.util.ArrayList;
import java.util.List;

public class FileList {
	public String createDate;
	public List<FileObj> list = new ArrayList<>();
	public boolean isHeader;
}
