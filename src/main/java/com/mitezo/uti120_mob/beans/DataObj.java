/*
 * Describes one drawn measurement shape and its results. It holds the shape type, position and
 * bounding box, a minimum size, the average, maximum and minimum temperature with their pixels,
 * several flags, and parent and child links for nesting.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataObj implements Serializable {

    public static final long serialVersionUID = 1318824539146791008L;

    /**
     * Single-letter tags for point, line, oval and rectangle. The int TYPE_ codes below are a
     * separate set, compared with type.
     */
    public static final String TAG_point = "P";

    public static final String TAG_line = "L";

    public static final String TAG_oval = "O";

    public static final String TAG_react = "R";

    public static final int TYPE_point = 1;

    public static final int TYPE_line = 2;

    public static final int TYPE_react = 3;

    public static final int TYPE_ovl = 4;

    public static final int TYPE_Triangle = 5;

    public static final int TYPE_Vertex = 6;

    public int type;

    public int dx;

    public int dy;

    //左上角xy
    public int left;

    public int top;
    //右下角xy
    public int right;

    public int bottom;

    public int minwidth;

    public int minheight;

    public double averageTemp;

    public double maxTemp;

    public double minTemp;

    public PixObj maxPix;

    public PixObj minPix;

    public boolean isCounting;

    public boolean whitebg;

    public int id;

    public String name;

    public int eventType;

    public boolean isFixedSize;

    /**
     * 是否第一层
     */
    public boolean isParent=true;

    /**
     * Children link back through parentObj; isParent defaults to true for a top-level shape.
     */
    public List<DataObj> childList = new ArrayList<DataObj>();


    public DataObj parentObj;

}
