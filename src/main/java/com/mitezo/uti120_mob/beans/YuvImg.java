/*
 * Holds a YUV frame as separate Y and U/V planes and turns it into a bitmap. to444 expands the
 * 4:2:0 chroma planes into full-resolution 4:4:4 planes. rotate, scaleImgCom_Byte, getBitmap and
 * getBitmap_2 all read the 4:4:4 planes, so to444 must run first. rotate and scaleImgCom_Byte
 * replace the planes and update width and height, which later calls then use.
 */
package com.mitezo.uti120_mob.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.serenegiant.usb.common.ColorUtil;

import java.io.ByteArrayOutputStream;

public class YuvImg {
	public byte[] dataY;
	public byte[] dataU_420;
	public byte[] dataV_420;
	public byte[] dataU_444;
	public byte[] dataV_444;
	public int height;
	public int width;
	/**是否水平翻转*/
	public boolean isL2R;
	/**是否旋转*/
	public boolean isRot90 = true;
	/**旋转次数*/
	public int rot90_Time = 1;
	/**融合率*/
	public int rongheRate;
	
	
	/**
	 * Checks only the Y and 4:2:0 planes, the inputs of to444; the 4:4:4 planes may still be null.
	 */
	public boolean checkData(){
		if(dataY==null||dataU_420==null||dataV_420==null){
			return false;
		}else{
			return true;
		}
	}
	
	public Bitmap getBitmap(){
		Bitmap bitmap = null;
		
		// YUY2 uses two bytes per pixel, and each pixel pair is stored as Y0 U Y1 V. dataY must
		// hold exactly width*height bytes, since more would overrun this array.
		byte [] yuy2Data = new byte[height*width*2];
		int j=0;
		for(byte y_byte: dataY){
			yuy2Data[j*2] = y_byte;
			// For the even pixel of each pair, that pixel's chroma is used for the whole pair: U
			// goes to j*2+1 and V to j*2+3. For example, j=2 writes Y at 4, U at 5 and V at 7, and
			// j=3 then fills Y at 6.
			if(j%2==0){
				byte u_byte = dataU_444[j];
				byte v_byte = dataV_444[j];
				
				yuy2Data[j*2+1]=u_byte;
				yuy2Data[j*2+2+1]=v_byte;
			}
			j++;
		}

		// The frame is JPEG-encoded at quality 100 and then decoded back into a Bitmap. The result
		// stays null if compression fails.
		YuvImage yuvImage = new YuvImage(yuy2Data
				,ImageFormat.YUY2, width, height,null);

		ByteArrayOutputStream outStream = new ByteArrayOutputStream(yuy2Data.length);
		if (yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, outStream)){
			  byte[] jpegBytes = outStream.toByteArray();
			  bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
			  
		}
		
		return bitmap;
		
	}
	
	@Deprecated
	public int[] getBitmap_2(){
		int[] pixels = new int[width*height];
		int i = 0;
		int y, u, v, yScaled;
		// Produces one output pixel per Y byte; the coefficients are scaled by 256 and shifted
		// right by 8 to divide back.
		for(byte cell :dataY){
			y = (dataY[i])&0xff;
	        u = (dataU_444[i])&0xff;
	        v = (dataV_444[i])&0xff;
	        
	        /*YUV 转 RGB 的定点运算，结果未做截断*/
	        yScaled = y*298;
	        pixels[i] = Color.rgb((v*411 + yScaled - 57344)>>8,
	        		(yScaled - u*101 - v*211 + 34739)>>8,
	        		(u*519 + yScaled - 71117)>>8);
	        i++;
		}
		return pixels;

	}
	

	/**
	 * Each quarter turn rotates all three 4:4:4 planes and then swaps width and height, so the
	 * mirror step and any later call see the rotated size. For example, 160x120 with rot90_Time 1
	 * becomes 120x160. The 4:2:0 planes are left unchanged.
	 */
	public byte[] rotate(){

		if(isRot90){
			for (int i = 0; i < rot90_Time; i++) {
				dataY = ColorUtil.rot90_F_byte(dataY, width, height);
				dataU_444 = ColorUtil.rot90_F_byte(dataU_444, width, height);
				dataV_444 = ColorUtil.rot90_F_byte(dataV_444, width, height);
				int temp = width;
				width = height;
				height = temp;
			}
		}
		if(isL2R){
			dataY = ColorUtil.rotL2R_byte(dataY, width, height);
			dataU_444 = ColorUtil.rotL2R_byte(dataU_444, width, height);
			dataV_444 = ColorUtil.rotL2R_byte(dataV_444, width, height);
		}
		
		
		return dataY;
	}

	/**
	 * Afterwards the frame is taken to be maxW by maxH; the 4:2:0 planes keep their old size.
	 */
	public void scaleImgCom_Byte(int maxW,int maxH,int minW,int minH) {
		dataY = ColorUtil.scaleImgCom_Byte(dataY, width, height,  maxW,maxH,minW,minH);
		dataU_444 = ColorUtil.scaleImgCom_Byte(dataU_444, width, height,  maxW,maxH,minW,minH);
		dataV_444 = ColorUtil.scaleImgCom_Byte(dataV_444, width, height,  maxW,maxH,minW,minH);
		width = maxW;
		height = maxH;
	}
	
	 /**
	  * Passes half the width and half the height as the chroma plane size, so a 4x2 frame expects
	  * 2x1 U and V planes. Call it before rotate, which swaps width and height.
	  */
	 public void to444(){
		 dataU_444 = ColorUtil.UV420_TO_UV444(dataU_420, width/2, height/2);
		 dataV_444 = ColorUtil.UV420_TO_UV444(dataV_420, width/2, height/2);
	 }

}
