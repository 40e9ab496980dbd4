/*
 * Holds identity and version details of a connected device.
 */
package com.mitezo.uti120_mob.beans;

public class ModelInfoBean {
	public int mProductId;
	public String mProductName;
	public String mManufacturerName;
	public String mSerialNumber;
	public int mVendorId;
	public String mVersionName;
	public String mVersionCode;
	
	/**
	 * Resets the ints to -1 and the strings to empty. A fresh instance instead holds 0 and null
	 * until this is called.
	 */
	public void clean(){
		mProductId = -1;
		mProductName = "";
		mManufacturerName = "";
		mSerialNumber = "";
		mVendorId = -1;
		mVersionName = "";
		mVersionCode = "";
	}
}
