/*
 * Marks one pixel position with its temperature and a type telling whether it is a normal, maximum
 * or minimum point.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;

public class PixObj implements Serializable{
	public static final long serialVersionUID = 1318824539146791008L;
	public static final int TYPE_nor = 0;
	public static final int TYPE_max = 1;
	public static final int TYPE_min = 2;
	public int PostX;
	public int PostY;
	/**
	 * Expected to hold TYPE_nor, TYPE_max or TYPE_min.
	 */
	public int type;
	public double mTemper;
	public double levTemper = 0.0;
}
