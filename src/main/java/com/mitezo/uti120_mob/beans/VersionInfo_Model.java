/*
 * Holds a device's name, model, software version, hardware version and manufacturer strings.
 */
package com.mitezo.uti120_mob.beans;

public class VersionInfo_Model {
	public String name;
	public String model;
	public String sw_version;
	public String hw_version;
	public String manfacturer;
}
