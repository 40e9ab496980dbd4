/*
 * Carries one image: its size, RGB pixels, a title and per-pixel channel arrays, plus a gray
 * channel built on first request.
 */
package com.mitezo.uti120_mob.beans;

import java.io.Serializable;

public class BmpInfo implements Serializable {

    public static final long serialVersionUID = 1318824539146791009L;
    // 分辨率宽高
    public int width;
    public int height;
    public int rongheRate;
    public int[] pixes_rgb;
    public String title;
    public int[] dataU_444;
    public int[] dataV_444;
    public int[] dataY;

    public BmpInfo() {

    }

    /**
     * Builds dataY once from pixes_rgb as the plain mean of R, G and B, ignoring alpha. For
     * example, 0xFF336699 gives (51+102+153)/3 = 102. pixes_rgb must hold at least width*height
     * entries.
     */
    public int[] getDataY() {
        if (dataY == null && pixes_rgb != null) {
            dataY = new int[width * height];
            for (int i = 0; i < (width * height); i++) {
                int pix = pixes_rgb[i];
                int R = (pix & 0xFF0000) >> 16;
                int G = (pix & 0xFF00) >> 8;
                int B = (pix & 0xFF);

                int Y = (R + G + B) / 3;
                dataY[i] = Y;
            }
        }
        return dataY;
    }
}
