/*
 * Static helpers for gray and palette images held as flat row-major int or byte arrays, with the
 * width and height passed in by the caller. They convert colors, turning RGB565 palette entries
 * into RGB888, gray into YUY2-style byte pairs, and RGB into gray; reshape between flat and 2D
 * arrays; scale down or up; rotate and mirror; smooth, sharpen and blend. The class holds no
 * state, and most methods return a newly allocated array, but gaussianFilter and rongHe write into
 * the array they are given. scaleImgCom downsizes through repeated scaleImgSmall2 calls, and
 * scaleImgCom_Byte through one scaleImgSmall_byRate call. Several methods log through
 * android.util.Log and return null when the sizes they are given do not fit the array.
 */
package com.serenegiant.usb.common;

import android.graphics.Color;
import android.util.Log;

public class ColorUtil {

	 /**
	  * Looks up the palette entry at pos and expands it with RGB565_TO_RGB888, so pos must be a
	  * valid index into rgb565.
	  */
	 static public int GRAY_TO_RGB888(int pos, int[] rgb565){

		 return RGB565_TO_RGB888(rgb565[pos]);
	 }
	
	/**
	 * 灰度转YUY2
	 * @param src
	 */
	public static int[] GRAY_TO_YUY2(int[] src) {
		// Each gray value is followed by 255, doubling the length, so [10, 20] becomes [10, 255,
		// 20, 255].
		if (src == null) {
			return null;
		} else {
			int[] rst = new int[src.length*2];
			for (int i = 0; i < src.length; i++) {
				int temp = src[i];
				rst[2*i] = temp;
				rst[2*i+1] = 255;
			}
			return rst;
		}
	}
	
	/**
	 * Output is Y0 U Y1 V per pixel pair: each even pixel writes U at 2i+1 and V at 2i+3, both
	 * taken from that pixel's own gray byte. Odd pixels only write their Y, which keeps the V set
	 * by the pixel before. Calling with no palette gives an empty array rather than null, and the
	 * lookup then throws inside getYUVColorByGray, which returns 0.
	 */
	public static byte[] GRAY_TO_YUY2_BYTE(int[] src, int...rgb565) {
		if (src == null) {
			return null;
		} else {
			byte[] rst = new byte[src.length*2];
			for (int i = 0; i < src.length; i++) {
				int tempi = src[i];
				rst[2*i] = (byte)(tempi & 0x000000ff);
				if (rgb565 == null ) {
					rst[2*i+1] = 0;
				}else {
					if (i % 2 == 0) {
						rst[2*i+1] = getYUVColorByGray(rst[2*i], 2, rgb565);
						rst[2*i+3] = getYUVColorByGray(rst[2*i], 3, rgb565);
					}
				}
			}
			return rst;
		}
	}
	
	
	/**
	 * Maps a gray value through the RGB565 palette and returns its
	 * Y component, or U when i == 2, or V when i == 3.
	 */
	public static byte getYUVColorByGray(byte temp, int i, int... rgb565) {
		if (rgb565 == null) {
			return 0;
		}else {
			// The 0xff mask undoes the sign of the byte, so t2 is already 0..255 and can index a
			// 256-entry palette.
			int t2 = temp & 0x000000ff;
			if (t2 > 255) {
				t2 = 255;
			}
			if (t2 < 0) {
				t2 = 0;
			}
			try {
				int t_ = rgb565[t2];
				// Each channel is moved to the top of an 8-bit range with its low bits left at 0,
				// so the palette entry 0xFFFF yields red 248, green 252 and blue 248.
				int red = (t_ & 0xf800 )>>8;   //248
				int green = (t_  & 0x07e0 )>>3;  // 252
				int blue = (t_  & 0x001F )<<3;  // 248
				
				// U and V take a +128 offset after the shift by 8, so equal channels such as 248,
				// 248, 248 give 128 for both.
				if (i == 2) {
					int t5 = (( blue* 131 -  red * 44 - green * 87) >> 8) + 128;
					return (byte)(t5  & 0xff);
				}else if (i == 3) {
					int t5 = (( red * 131 - green * 110 -   blue * 21) >> 8) + 128;
					return(byte) (t5  & 0xff);
				}else {
					return (byte)((29 * blue + 150 * green + 77 * red) >> 8 &0xff );
				}
			} catch (Exception e) {
				e.printStackTrace(); 
				return 0;
			}
		}
	}
	
	
	/**
	 * Not implemented, always returns 0.
	 */
	public static int YUV_TO_GRAY(){
		
		return 0;
	}
	
	/**
	 * Concatenates the rows in order and accepts rows of different lengths, so [[1, 2], [3]]
	 * becomes [1, 2, 3].
	 */
	public static int[] OneArray(int[][] a){
		int lenght = 0;  
	    for (int i = 0; i < a.length; i++) {  
	        lenght += a[i].length;  
	    }  
	    int[] ones = new int[lenght];  
	      
	    int index = 0;  
	    for (int[] is : a) {  
	        for (int i : is) {  
	            ones[index++] = i;  
	        }  
	    }  
	    return ones;      
	}
	
	public static int[][] TwoArray(int width, int[] src){
		int w = width;
		// Integer division drops a partial last row: 10 values at width 4 give 2 rows, and the
		// last 2 values are ignored. A width of 0 throws ArithmeticException.
		int h = src.length / w;
		int[][] result = new int[h][w];
		int index = 0;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				result[i][j] = src[index];
				index ++;
			}
		}
		return result;
		
	}
	
	/**
	 * Works like TwoArray, and each short is sign-extended to int.
	 */
	public static int[][] TwoArray_short(int width, short[] src){
		int w = width;
		int h = src.length / w;
		int[][] result = new int[h][w];
		int index = 0;
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				result[i][j] = src[index];
				index ++;
			}
		}
		return result;
		
	}
	
	/**
	 * Doubles width and height of a plane, each source byte fills a 2x2 block.
	 */
	public static byte[] UV420_TO_UV444(byte[] src, int width, int height) {
		if (src == null) {
			return null;
		}
		if (width * height != src.length) {
			Log.e("UV420_TO_UV444", " length error：width_src: " + width +
					"--height_src:" + height + "!=length" + src.length);
			return null;
		}
		int dstHeight = height * 2;
		int dstWidth = width * 2;
		byte[] dst = new byte[dstHeight * dstWidth];
		// The 2D buffer keeps the 2x2 writes simple, and the second loop flattens it row by row.
		// For example, a 2x2 plane [a b / c d] becomes the 4x4 rows a a b b, a a b b, c c d d, c c
		// d d.
		byte[][] temp = new byte[dstHeight][dstWidth];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				byte t = src[j * width + i];
				temp[j * 2][i * 2] = t;
				temp[j * 2][i * 2 + 1] = t;
				temp[j * 2 + 1][i * 2] = t;
				temp[j * 2 + 1][i * 2 + 1] = t;
			}
		}
		for (int j = 0; j < dstHeight; j++) {
			for (int i = 0; i < dstWidth; i++) {
				dst[j * dstWidth + i] = temp[j][i];
			}
		}
		return dst;
	}
	 
	 /**
	  * The low bits of each channel stay 0, so white 0xFFFF becomes rgb(248, 252, 248), and
	  * Color.rgb sets alpha to 255.
	  */
	 static public int RGB565_TO_RGB888(int rgb){
		 int r=(rgb&0xf800)>>8;

		 int g=(rgb&0x7e0)>>3;

		 int b=(rgb&0x1f)<<3;

		 return Color.rgb(r, g, b);
	 }
	 
	 static public int RGB_TO_GRAY(int rgb){
		
        
		 // Alpha is ignored, and the gray value is the plain mean, so 0xFF3060 gives (255 + 48 +
		 // 96) / 3 = 133.
		 int r = (rgb&0xff0000) >>16;
		 int g = (rgb&0xff00) >>8;
		 int b = (rgb&0xff);
		 
		 return (r+g+b)/3;
		 
	 } 
	 
	 /**
	  * 更快的获取Gray
	  * Gray = R*0.299 + G*0.587 + B*0.114
	  * Gray = (R*19595 + G*38469 + B*7472) >> 16
	  * 将浮点算法化成整数移位算法 ，效率更高
	  * @param r
	  * @param g
	  * @param b
	  */ 
	 static public int RGB_TO_GRAY(int r, int g, int b){
		 
		 
		 // The three weights add up to 65536, so white (255, 255, 255) maps exactly to 255 after
		 // the shift by 16.
		 return (19595*r + 38469*g + 7472*b)>>16;
		 
	 }
	 
	 /**
	  * 高斯平滑处理
	  * @param src
	  * @param width
	  * @param height
	  */ 
		public static void gaussianFilter(int[] src, int width, int height) {
		    int k = 0;
		    int gaussianFilterR[] = new int[]{
		        1, 2, 1, 
		        2, 4, 2, 
		        1, 2, 1
		    };
			int w = width;
			int h = height;
			// The copy means every weighted sum reads the unfiltered neighbours, not values
			// already smoothed in this pass.
			int dst[] = new int[w * h];
			for (int i = 0; i < dst.length; i++) {
				dst[i] = src[i];
			}
		    // The first and last rows and columns are skipped, so border values stay as they were.
		    // Each value is treated as a single number, not split into channels.
		    for (int y = 1; y < h - 1; y++) {
		      for (int x = 1; x < w - 1; x++) {
		        int red = 0;
		        k = 0;
		        for (int row = y - 1; row < y + 2; row++) {
		          for (int col = x - 1; col < x + 2; col++) {
		            int c = dst[row * w + col];
		            int i = gaussianFilterR[k++];
		            red += i * c;
		          }
		        }
		        // The kernel weights add up to 16, so a flat area of 100 stays 100.
		        src[y * w + x] = red / 16;
		      }
		    }
		    
		  }

		/**
		 * Blends src into dst, alpha is the percentage of src.
		 */
		public static void rongHe(int[] dst, int[] src, int alpha) {
			if (dst != null && src != null && src.length <= dst.length) {
				for (int i = 0; i < src.length; i++) {
					// Source values outside 0..255 leave dst unchanged at that index. For example,
					// alpha 30, dst 100 and src 200 give 70 + 60 = 130.
					if (src[i] >= 0 && src[i] <= 255) {
						int base = (100 - alpha) * dst[i] / 100;
						dst[i] = src[i] * alpha / 100 + base;
					}
				}
			}
		}

		public static int[] scaleImgSmall2(int[] src, int length, int length2) {
			if (src == null) {
				return null;
			}else{
				if (length * length2 > src.length) {
					Log.e("scaleImgSmall2", " length error：width_src: " + length +
							"--height_src:" + length2 + "!=length" + src.length);
					return null;
				}else {
					// Keeps the top-left pixel of each 2x2 block without averaging, so a 4x2 image
					// becomes 2x1 holding src[0] and src[2]. Odd sizes are rejected with null.
					if (length % 2 == 0 &&  length2 % 2 == 0) {
						int height = length2/2;
						int width = length/2;
						int[] dst = new int[height*width];
						int[][] temp = new int[height][width];
						for (int j = 0; j < length2; j++) {
							if (j % 2 == 0) {
								for (int i = 0; i < length; i++) {
									
									if (i % 2 == 0) {
										int t = src[j*length + i];
										int m = j/2;
										int n = i/2;
										dst[n + m*width] = t;
									}
								
								}
							}
						}
						return dst;
					}else{
						Log.e("scaleImgSmall2", " length error：width_src: " + length +
								"--height_src:" + length2 + "!=length" + src.length);
						return null;
					}
				}
			}
		}
		
		public static int[] scaleImgCom(int[] src, int width_s, int height_h, int width_d, int height_d) {
			
			if (width_d  < width_s  && height_d < height_h) {
				
				// rate3 is the smaller whole ratio of the two sides, and the loop counts how many
				// halvings stay at or above the target. For 640x480 to 160x120, rate 4 gives two
				// halvings, and for 300x300 to 100x100, rate 3 gives one.
				int rate1 = width_s / width_d;
				int rate2 = height_h / height_d;
				double rate3 = rate1 < rate2 ? rate1 : rate2;
				int small = 0;
				
				int width = width_s;
				int height = height_h;
				double rate = rate3;
				while (true) {
					rate /= 2;
					if (rate >= 1) {
						small ++;
					}else if(rate < 1) {
						break;
					}

				}
				
				int[] a = src;
				
				// Each intermediate size must be even, because scaleImgSmall2 returns null
				// otherwise.
				for (int i = 0; i < small; i++) {
					a = scaleImgSmall2(a,width,height);
					width /= 2;
					height /= 2;
				}
				
				
				int[][] aa = new int[height][width];
				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						aa[i][j] = a[i*width + j];
					}
				}
				
				int[] result = new int[width_d*height_d];
				// The halved image is at least as large as the target, and only its top-left
				// width_d x height_d corner is copied, so extra area is cropped rather than
				// scaled.
				for (int i = 0; i < height_d; i++) {
					for (int j = 0; j < width_d; j++) {
						int re = aa[i][j];
						result[i*width_d + j] = re;
					}
				}
				return result;
			}else{
				return null;
			}
		}
		
		
		
		public static byte[] scaleImgCom_Byte(byte[] src, int width_s, int height_h, int width_d, int height_d, int width_offset, int height_offset) {
			
			if (width_d  < width_s  && height_d < height_h) {
				
				int rate1 = width_s / width_d;
				int rate2 = height_h / height_d;
				int rate3 = rate1 < rate2 ? rate1 : rate2;
				
				
				// Lowers the rate until it divides both source sides, stopping at 1 at the latest.
				// For 640x480 to 200x150 the rate starts at 3, and 640 % 3 != 0 lowers it to 2,
				// giving 320x240.
				while (true) {
					if (width_s%rate3 == 0 && height_h%rate3 == 0) {
						break;
					}else {
						rate3--;
					}
				}
				
				
				byte[] a = scaleImgSmall_byRate(src, width_s, height_h,rate3);
				
				
				int hhh = height_h / rate3;
				int www = width_s / rate3;
				
				
				if (a == null ) {
					Log.e("scaleImgSmall_byRate", ">>>>>>>>>>>>>>>>>scaleImgSmall_byRate Failed!!!!!!!!" );
					return null;
				}else {
					byte[][] aa = new byte[hhh][www];
					for (int i = 0; i < hhh; i++) {
						for (int j = 0; j < www; j++) {
							aa[i][j] = a[i*www + j];
						}
					}
					byte[] result = new byte[width_d*height_d];
					
					for (int i = 0; i < height_d; i++) {
						for (int j = 0; j < width_d; j++) {
							byte re = aa[i][j];
							
							// Moves each copied pixel by the offsets. Pixels pushed outside the
							// result are dropped, and positions nothing lands on keep the default
							// value 0.
							int xxx = j+width_offset;
							int yyy = i+height_offset;
							if (xxx < width_d && yyy < height_d && xxx >= 0 && yyy >= 0) {
								result[yyy*width_d + xxx] = re;
							}
							
						
						}
					}
					return result;
				}
				
				
			}else{
				return null;
			}
		}
		
		public static byte[] scaleImgSmall_byRate(byte[] src, int length, int length2,int r) {
			if (src == null) {
				return null;
			}else{
				if (length * length2 > src.length) {
					Log.e("scaleImgSmall2", " length error：width_src: " + length +
							"--height_src:" + length2 + "!=length" + src.length);
					return null;
				}else {
					// r must divide both sides, so every r x r block lies inside the image and
					// sumCount is r * r.
					if (length % r == 0 &&  length2 % r == 0) {
						int height = length2/r;
						int width = length/r;
						byte[] dst = new byte[height*width];
						byte[][] temp = new byte[height][width];
						for (int j = 0; j < length2; j++) {
							if (j % r == 0) {
								for (int i = 0; i < length; i++) {
									
									if (i % r == 0) {
										int t = j*length + i;
										int m = j/r;
										int n = i/r;
										
										int sum = 0;
										int sumCount = 0;
										
										// average of the r x r block, limited to the image
										for (int k = 0; k < r; k++) {
											for (int l = 0; l < r; l++) {
												boolean isColume = ( (i + l) < length ) ;
												boolean isRow = ( (j + k) < length2 ) ;
												if (isColume && isRow) {
													
													// The 0xFF mask reads each byte as 0..255 before
													// summing.
													sum += src[(j + k) * length +  (i + l) ] & 0xFF;
													sumCount ++;
												}
												
											}
										}
										
										
										
										if (sumCount == 0) {
											dst[n + m*width] = src[t];
										}else {
											// sum / sumCount is integer division, so the block 10,
											// 20, 30, 41 averages to 101 / 4 = 25.
											int av = Math.round(sum / sumCount);
											dst[n + m*width] = (byte)(av & 0xff);
										}
										
								
									}
								
								}
							}
						}
						return dst;
					}else{
						Log.e("scaleImgSmall2", " length error：width_src: " + length +
								"--height_src:" + length2 + "!=length" + src.length);
						return null;
					}
				}
			}
		}

		public static int[] scaleImgBig2(int[] src, int length, int length2) {
			if (src == null) {
				return null;
			}else{
				if (length * length2 > src.length) {
					Log.e("scaleImgBig2", " length error：width_src: " + length +
							"--height_src:" + length2 + "!=length" + src.length);
					return null;
				}else {
					
						int height = length2*2;
						int width = length*2;
						int[] dst = new int[height*width];
						int[][] temp = new int[height][width];
						for (int j = 0; j < length2; j++) {
							
								for (int i = 0; i < length; i++) {
									
									int t =  j*length + i;
									int t_2 = i+1 +j*length;
									int t_3 = i+length +j*length;
									
									int tt_2 = 0;
									int tt_3 = 0 ;
									int tt = src[t];
									// neighbours outside the image take the pixel's own value
									if (i < length-1 && j < length2 -1 ) {
										 tt_2 = src[t_2];
										 tt_3 = src[t_3];
									}else if(i == length-1 && j < length2 -1){
										 tt_3 = src[t_3];
										 tt_2 = tt;
									}else if(j == length2 -1 && i < length-1)
									{
										 tt_2 = src[t_2] ;
										 tt_3 = tt;
									}else if(i == length-1 && j == length2 -1){
										 tt_2 = tt;
										 tt_3 = tt;
									}
									
									temp[j*2][i*2] = tt;
									temp[j*2][i*2+1] = (tt + tt_2)/2;
									temp[j*2+1][i*2] = (tt + tt_3)/2;
									temp[j*2+1][i*2+1] = (tt + tt_3 + tt_2)/3;
								
								}
						}
						
						for (int j = 0; j < height; j++) {
							for (int i = 0; i < width; i++) {
								dst[j*width+i] = temp[j][i];
							}
						}
						return dst;
					
				}
			}
		}
		
		
		public static int[] scaleImgBig_byRate(int[] src, int length, int length2, double rate3,
				boolean fullWindow) {
		if (src == null) {
			return null;
		}else {
			// A rate of 1 or 0 returns the same array object, not a copy.
			if (rate3 == 1 || rate3 == 0) {
				return src;
			}else {
				if (length * length2 > src.length) {
					Log.e("scaleImgBig2", " length error：width_src: " + length +
							"--height_src:" + length2 + "!=length" + src.length);
					return null;
				}else {
					
					double r = rate3;
					int height = new Double(length2*r).intValue();
					int width = new Double(length*r).intValue();
					int[] dst = new int[height*width];
					int[][] temp = new int[height][width];
					for (int j = 0; j < length2; j++) {
						
							for (int i = 0; i < length; i++) {
								
								int t =  j*length + i;
								
								// Each source pixel lands at floor(j*r), floor(i*r). When the rate
								// is below 1, several pixels hit the same cell and the last one
								// written is kept.
								temp[new Double(j*r).intValue()][new Double(i*r).intValue()] = src[t];
										
							}
					}
					
					// Fills only the cell right after each placed pixel and the one below it with
					// averages toward the next placed pixel. With a rate above 2, the cells
					// further along the gap stay 0, and with a rate of 2, the placed pixel 10 and
					// the next one 30 put 20 between them.
					for (int j = 0; j < length2; j++) {
							
							for (int i = 0; i < length; i++) {
								int m = new Double(j*r).intValue();
								int n = new Double(i*r).intValue();
								
								int m2 =  new Double((j+1)*r).intValue();
								int n2 = new Double((i+1)*r).intValue();
								
								boolean hasm2n2 = false;
								if (n2 < width && n2 - n > 0) {
									temp[m][n+1] = (temp[m][n]+temp[m][n2])/2;
									hasm2n2 = true;
								}
								if (m2 < height && m2 - m > 0) {
									temp[m+1][n] = (temp[m][n]+temp[m2][n])/2;
									 if (hasm2n2) {
										 temp[m+1][n+1] = (temp[m][n]+temp[m2][n]+temp[m][n2])/3;
									 }
								}
								
																
							}
					}
					
					// With fullWindow, only the top-left length x length2 part of the enlarged
					// grid is copied, at the source row stride, into the larger dst, and the rest
					// of dst stays 0.
					if (fullWindow) {
						for (int j = 0; j < length2; j++) {
							for (int i = 0; i < length; i++) {
								dst[j*length+i] = temp[j][i];
							}
						}
					}else {
						for (int j = 0; j < height; j++) {
							for (int i = 0; i < width; i++) {
								dst[j*width+i] = temp[j][i];
							}
						}
					}
					return dst;
				
			}
		}
		}
	}
		

		public static int[] rot90_F(int[] src, int width, int height) {
			int w=width;
			int h=height;
			int[] rgb_1 = new int[w*h];
			int[][] rgb_2 = new int[h][w];
			int[][] rgb_3 = new int[w][h];
			int index = 0;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					rgb_2[i][j] = src[index];
					index+=1;
				}
			}
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					// Rotates counter-clockwise: for width 3 and height 2 with rows [a b c] and [d
					// e f], the result is 2 wide and 3 tall, with rows [c f], [b e] and [a d].
					rgb_3[w - 1 - j][i] = rgb_2[i][j];
				}
			}
			index = 0;
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					rgb_1[index] = rgb_3[i][j];
					index+=1;
				}
			}
			return rgb_1;
		}
		
		/**
		 * Same rotation as rot90_F on bytes, and the returned image is height wide and width tall.
		 */
		public static byte[] rot90_F_byte(byte[] src, int width, int height) {
			int w = width;
			int h = height;
			byte[] rgb_1 = new byte[w * h];
			byte[][] rgb_2 = new byte[h][w];
			byte[][] rgb_3 = new byte[w][h];
			int index = 0;
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					rgb_2[i][j] = src[index];
					index += 1;
				}
			}
			for (int i = 0; i < h; i++) {
				for (int j = 0; j < w; j++) {
					rgb_3[w - 1 - j][i] = rgb_2[i][j];
				}
			}
			index = 0;
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					rgb_1[index] = rgb_3[i][j];
					index += 1;
				}
			}
			return rgb_1;
		}
		
		public static int [] rotL2R(int[] src, int width, int height) {
			
			int w = width;
			int h = height;
			int [] dst = new int[w*h];
			int[][] rgb_2 = new int[h][w];
			int[][] rgb_3 = new int[h][w];
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					rgb_2[j][j2] = src[j*w+j2];
				}
			}
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					// Mirrors each row left to right with the size unchanged, so [a b c] becomes
					// [c b a].
					rgb_3[j][w-j2-1] = rgb_2[j][j2];
				}
			}
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					dst[j*w+j2] = rgb_3[j][j2];
				}
			}
			
			
			
			return dst;
		}
		
		/**
		 * Same mirror as rotL2R on bytes.
		 */
		public static byte[] rotL2R_byte(byte[] src, int width, int height) {
			
			int w = width;
			int h = height;
			byte[] dst = new byte[w * h];
			byte[][] rgb_2 = new byte[h][w];
			byte[][] rgb_3 = new byte[h][w];
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					rgb_2[j][j2] = src[j * w + j2];
				}
			}
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					rgb_3[j][w-j2-1] = rgb_2[j][j2];
				}
			}
			
			for (int j = 0; j < h; j++) {
				for (int j2 = 0; j2 < w; j2++) {
					dst[j * w + j2] = rgb_3[j][j2];
				}
			}
			return dst;
		}
		
		
		public static int[][] sharpImg(int width, int height, int[][] color_in) {
			int w = width;//图片的宽
			int h = height;//图片的高
			int[][] color_1 = new int[h][w];
			// The center weight 9 minus the eight -1 weights adds up to 1, so a flat area keeps
			// its color while edges are boosted.
			double[][] grad_kernel_x = { { -1, -1, -1 }, { -1, 9, -1 },
					{ -1, -1, -1 } };
			int[][] kernel_R = new int[3][3];
			int[][] kernel_G = new int[3][3];
			int[][] kernel_B = new int[3][3];
			for (int x = 0; x < w - 3 + 1; x++) {
				for (int y = 0; y < h - 3 + 1; y++) {
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							// color_in is indexed [row][column]. The 3x3 window starts at (x, y),
							// and its result is stored at (x, y) itself, so the last two rows and
							// columns of color_1 stay 0.
							int color = color_in[y + j][x + i];
							kernel_R[j][i] = (color >> 16) & 0xFF;
							kernel_G[j][i] = (color >> 8) & 0xFF;
							kernel_B[j][i] = (color) & 0xFF;
						}
					}
					int R = 0;
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							R += (int) (kernel_R[j][i]
									* grad_kernel_x[j][i]);
						}
					}
					int G = 0;
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							G += (int) (kernel_G[i][j]
									* grad_kernel_x[i][j]);
						}
					}
					int B = 0;
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							B += (int) (kernel_B[i][j]
									* grad_kernel_x[i][j]);
						}
					}
					// Clamps each channel to 0..255 before Color.rgb packs them with alpha 255.
					if (R > 255) {
						R = 255;
					}
					if (R < 0) {
						R = 0;
					}
					if (G > 255) {
						G = 255;
					}
					if (G < 0) {
						G = 0;
					}
					if (B > 255) {
						B = 255;
					}
					if (B < 0) {
						B = 0;
					}
					color_1[y][x] = Color.rgb(R, G, B);
				}
			}
			return color_1;
		}
	 

}
