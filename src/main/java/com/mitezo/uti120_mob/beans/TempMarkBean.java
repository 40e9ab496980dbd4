/*
 * Holds which temperature marks are shown, plus the alarm thresholds and the alarm switch.
 */
package com.mitezo.uti120_mob.beans;

public class TempMarkBean {
	public boolean markAble_Base = true;
	public boolean markAble_Max = true;
	public boolean markAble_Min = true;
	public boolean markAble_Avg = true;
	public boolean markAble_Cent = true;
	public double almarmMax = 37f;
	public double almarmMin = 0f;
	public boolean almarmAble = true;
	/**
	 * Only the Max, Min and Cent flags count here; the Base and Avg flags are ignored.
	 */
	public boolean isMarkOpen() {
		return markAble_Max ||markAble_Min || markAble_Cent;
	}
}
