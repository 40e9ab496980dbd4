/*
 * Scans one row-major frame of 16-bit values for its minimum, maximum and centre value, leaving
 * each value and its coordinates in public fields that the caller reads after run returns.
 * neighborhoodOf separately lists a pixel together with its neighbours that lie inside the frame.
 */
package app.camera;

import android.util.Log;

import com.mitezo.uti120_mob.beans.PixObj;

import java.util.ArrayList;
import java.util.List;

public class Y16FrameProcessor implements Runnable{
    public short[] pixels;
    public int width, height;
    /**
     * Compared as signed shorts, so raw values above 32767 appear negative and rank as the
     * smallest.
     */
    public short maxValue, minValue, centerValue;
    public int maxX, maxY, minX, minY, centerX, centerY;

    public Y16FrameProcessor(short[] p, int w, int h){
        pixels = p;
        width = w;
        height = h;
    }

    /**
     * Returns the centre first, then left, left-top, left-bottom, right, right-top, right-bottom,
     * top and bottom, skipping any outside 0..fw-1 or 0..fh-1. At corner (0,0) of a 3×3 frame only
     * centre, right, right-bottom and bottom remain.
     */
    public static List<PixObj> neighborhoodOf(int evtPostX, int evtPostY, int fw, int fh){
        List<PixObj> rst = new ArrayList<PixObj>();
        PixObj center = new PixObj();
        center.PostX = evtPostX;
        center.PostY = evtPostY;
        rst.add(center);

        int leftX = evtPostX -1;
        int rightX = evtPostX +1;
        int topY = evtPostY -1;
        int botY = evtPostY +1;
        //左
        if(leftX>=0){
            PixObj left = new PixObj();
            left.PostX = leftX;
            left.PostY = evtPostY;
            rst.add(left);
            if(topY>=0){
                PixObj lt = new PixObj();
                lt.PostX = leftX;
                lt.PostY = topY;
                rst.add(lt);
            }
            if(botY<fh){
                PixObj lb = new PixObj();
                lb.PostX = leftX;
                lb.PostY = botY;
                rst.add(lb);
            }
        }
        //右
        if(rightX<fw){
            PixObj right = new PixObj();
            right.PostX = rightX;
            right.PostY = evtPostY;
            rst.add(right);
            if(topY>=0){
                PixObj rt = new PixObj();
                rt.PostX = rightX;
                rt.PostY = topY;
                rst.add(rt);
            }
            if(botY<fh){
                PixObj rb = new PixObj();
                rb.PostX = rightX;
                rb.PostY = botY;
                rst.add(rb);
            }
        }
        //顶部
        if(topY>=0){
            PixObj top = new PixObj();
            top.PostX = evtPostX;
            top.PostY = topY;
            rst.add(top);
        }
        //底部
        if(botY<fh){
            PixObj bot = new PixObj();
            bot.PostX = evtPostX;
            bot.PostY = botY;
            rst.add(bot);
        }
        return rst;
    }


    @Override
    public void run() {
        // The length must equal width*height exactly, so that pixel (x, y) is found at index x +
        // width*y.
        if(pixels!=null && pixels.length!=0 && pixels.length==width*height){
            // The extremes start from pixel 0 and change only on a strictly smaller or larger
            // value, so ties keep the first position. If pixel 0 is itself the extreme, its
            // coordinates keep their earlier values.
            maxValue = pixels[0];
            minValue = pixels[0];
            centerValue = pixels[0];
            for(int y=0;y<height;y++){
                for(int x=0;x<width;x++){
                    //遍历像素点
                    short curv = pixels[x+width*y];
                    //求min
                    if( curv < minValue){
                        minValue = curv;
                        minX = x;
                        minY = y;
                    }
                    //求max
                    if( curv > maxValue){
                        maxValue = curv;
                        maxX = x;
                        maxY = y;
                    }

                }
            }
            // Integer division: a 160×120 frame has its centre at (80, 60).
            centerX = width/2;
            centerY = height/2;
            centerValue = pixels[centerX + width*centerY];
        } else {
            //校验失败，不用继续
            Log.e("y16Frame Check", "y16Frame Check falsed!");
        }
    }
}
