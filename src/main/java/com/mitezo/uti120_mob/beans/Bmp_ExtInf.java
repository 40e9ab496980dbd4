/*
 * Holds one thermal frame and its analysis: a gray grid, a temperature grid derived from it, gray
 * extremes with their positions, attached visible and infrared images, and drawn regions.
 * setGrayData installs the grid and sizes the temperature array, and setKeyTemper sets the
 * temperature range. initData then finds the gray extremes and fills plat_temper by linear
 * mapping. countTemper and Get_Color read the filled grids, and all grids are indexed
 * [row][column].
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Bmp_ExtInf implements Serializable {

    public static final long serialVersionUID = 1318824539146791009L;

    public static final String Bmp_ExtInf_Start = "=========Bmp_ExtInf_Start========";
    public static final String Bmp_ExtInf_End = "=========Bmp_ExtInf_End========";

    public int FW_Ver;

    public int Tunit;// 温度单位

    public int ems;// 发射率

    public double CenterTemper = 25.0;// 点测温

    public int PostXCenter, PostYCenter;// 中心点坐标

    public int PostXMax, PostYMax;// 最大：温度点坐标

    public int PostXMin, PostYMin;// 最小：温度点坐标

    public double MaxTemper = 40.0;// 最高温度

    public double MinTemper = 3.0;// 最低温度

    public int MaxValue;// 灰度最大值

    public int MinValue;// 灰度最小值

    public BmpInfo bmp_vissible;// 可见光

    public BmpInfo bmp_vissible_4ronghe;// 可见光,供融合用图片

    public BmpInfo bmp_infrared_cur;// 实时红外

    public List<BmpInfo> bmpList_infrared;// 历史红外

    public int[] plat_color = new int[256];// 颜色调色板

    public int[][] plat_byte;// 灰度对应数据点

    public double[][] plat_temper;// 灰度对应温度

    public List<DataObj> dataObjList;// 注册点，线

    public long machine;// 机型

    public long machineID;// 本次相机ID

    public List<DrawPath> drawPathList;

    /**
     * Default size; setGrayData replaces both values with the grid's dimensions.
     */
    public int WIDTH = 320;
    public int HIGHT = 240;

    /**
     * Evaluates the line through (a, A) and (b, B) at X. With a=200, A=40, b=50 and B=3, the slope
     * is 37/150, and X=125 gives 21.5, the midpoint. If a equals b, the formula divides by zero.
     */
    public static double Get_Y(double X, double A, double B, double a, double b) {
        double y = 0;
        double t = (b - a);
        y = (B - A) / t * X + (A * b - B * a) / t;
        return y;
    }

    /**
     * Looks up the palette entry for the gray value at column x, row y. The gray value must lie in
     * 0 to 255.
     */
    public double Get_Color(int x, int y) {
        return plat_color[plat_byte[y][x]];
    }

    /**
     * Returns null for null or empty input, or when no point could be looked up. Otherwise it
     * returns two entries, the maximum (type 1) and then the minimum (type 2), and both carry the
     * average of the looked-up points in levTemper.
     */
    public List<PixObj> countTemper(List<PixObj> objList) {
        List<PixObj> list = null;
        if (objList == null || objList.size() == 0)
            return list;
        double max = -100;
        double min = 420;
        PixObj _maxPix = new PixObj();
        _maxPix.type = 1;
        PixObj _minPix = new PixObj();
        _minPix.type = 2;
        double sum = 0;
        int found = 0;
        list = new ArrayList<PixObj>();
        for (PixObj pixObj : objList) {
            try {
                int postY = pixObj.PostY;
                int postX = pixObj.PostX;
                // Coordinates are clamped only at the top end; for example, PostY 300 with HIGHT
                // 240 reads row 239. A point whose lookup throws is printed and left out of all
                // results. The reported positions are the unclamped ones.
                if (postY >= HIGHT)
                    postY = HIGHT - 1;
                if (postX >= WIDTH)
                    postX = WIDTH - 1;
                double temper = plat_temper[postY][postX];
                if (max < temper) {
                    _maxPix.PostY = pixObj.PostY;
                    _maxPix.PostX = pixObj.PostX;
                    max = temper;
                }
                if (min > temper) {
                    _minPix.PostY = pixObj.PostY;
                    _minPix.PostX = pixObj.PostX;
                    min = temper;
                }
                sum += temper;
                found++;
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        if (found == 0)
            return null;
        double average = sum / found;
        _minPix.levTemper = average;
        _minPix.mTemper = min;
        _maxPix.levTemper = average;
        _maxPix.mTemper = max;

        list.add(_maxPix);
        list.add(_minPix);

        return list;
    }

    public int getHIGHT() {
        return HIGHT;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    /**
     * Needs setGrayData and setKeyTemper to be called first. Strict comparisons keep the first
     * extreme found in row-major order, so an all-zero grid leaves MaxValue 0 at (0, 0).
     */
    public void initData() {
        int max = 0;
        int min = 255;
        int maxx = 0;
        int maxy = 0;
        int minx = 0;
        int miny = 0;

        for (int i = 0; i < HIGHT; i++) {
            for (int j = 0; j < WIDTH; j++) {
                int v = plat_byte[i][j];
                if (v > max) {
                    max = v;
                    maxx = j;
                    maxy = i;
                }
                if (v < min) {
                    min = v;
                    minx = j;
                    miny = i;
                }
            }
        }
        MaxValue = max;
        MinValue = min;
        this.PostXMin = minx;
        this.PostYMin = miny;
        this.PostXMax = maxx;
        this.PostYMax = maxy;
        for (int i = 0; i < HIGHT; i++) {
            for (int j = 0; j < WIDTH; j++) {
                // Maps the gray range onto the temperature range, so MaxValue gets MaxTemper and
                // MinValue gets MinTemper. A flat frame has no range and gets their midpoint.
                plat_temper[i][j] = MaxValue == MinValue ? (MaxTemper + MinTemper) / 2
                        : Get_Y(plat_byte[i][j], MaxTemper, MinTemper, MaxValue, MinValue);
            }
        }
    }

    /**
     * Stores the caller's array itself, which must have height rows of width entries. It resets
     * the palette to zeros and allocates a temperature grid that stays zero until initData runs.
     */
    public void setGrayData(int width, int height, int[][] gray) {

        this.WIDTH = width;
        this.HIGHT = height;

        this.plat_byte = gray;

        plat_color = new int[256];

        plat_temper = new double[HIGHT][WIDTH];
    }

    public void setVisibleData(BmpInfo visibleData) {
        bmp_vissible = visibleData;
    }
    /**
     * initData maps MaxValue to the first argument and MinValue to the second.
     */
    public void setKeyTemper(double MaxTemper, double MinTemper, double CenterTemper) {
        this.MaxTemper = MaxTemper;
        this.MinTemper = MinTemper;
        this.CenterTemper = CenterTemper;
    }

    public Bmp_ExtInf() {


    }


}
