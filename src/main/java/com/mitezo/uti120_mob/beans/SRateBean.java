/*
 * Describes a named preset value for a material type (custom, black body, human body, metal), with
 * the defaults held in mutable static fields. Each bean carries an id/name pair and a separate
 * typeId/typeName pair. The two get*Bean methods build fresh copies from one pair or the other.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;

public class SRateBean implements Serializable {
	public static final long serialVersionUID = 1318824539146791008L;
	public static int TypeId_Custom = 0;
	public static int TypeId_blackBody = 1;
	public static int TypeId_humanBody = 2;
	public static int TypeId_metal = 3;
	
	public static String TypeName_Custom = "Custom(自定义)";
	public static String TypeName_blackBody = "Black(黑体)";
	public static String TypeName_humanBody = "Human(人体)";
	public static String TypeName_metal = "Metal(金属)";
	
	public static double TypeValue_Custom = 0.95;
	public static double TypeValue_blackBody = 0.95;
	public static double TypeValue_humanBody = 0.98;
	public static double TypeValue_metal = 0.75;
	
	public String name;
	public double value = 0.95;
	public SRateBean(){
	}
	/**
	 * Stores typeId in id, not in typeId, which keeps its default of TypeId_blackBody.
	 */
	public SRateBean(int typeId,String name,double value){
		this.id = typeId;
		this.name = name;
		this.value = value;
	}
	
	public String typeName;
	public int typeId = TypeId_blackBody;
	public int id;
	
	@Override
	public String toString() {
		return name;
	}
	/**
	 * Copies typeId, typeName and value into a new bean whose id equals this typeId. For example,
	 * a default bean yields id 1 with a null name.
	 */
	public SRateBean getTypeBean() {
		return new SRateBean(typeId,typeName,value);
	}
	public SRateBean getValueBean() {
		return new SRateBean(id,name,value);
	}
}
