/*
 * A drawn stroke: a list of float points kept in the order they were added, plus a pen colour. The
 * point class is Serializable too, so a whole path, points included, can be serialized together.
 */
package com.mitezo.uti120_mob.beans;

import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawPath implements Serializable {
	public int penColor= Color.BLACK;
	public List<DrawPoint> list;
	
	public DrawPath(){
		list = new ArrayList<>();
	}
	
	public void addPoint(DrawPoint point){
		list.add(point);
	}
	
	/**
	 * Returns the live list, so any change the caller makes alters this path.
	 */
	public List<DrawPoint> getList(){
		return list;
	}
	
	public int length(){
		return list.size();
	}
	
	
	public static class DrawPoint implements Serializable {
		public DrawPoint(float x, float y){
			this.x = x;
			this.y = y;
		}
		public float x;
		public float y;
	}
	
}
