/*
 * Paints bitmaps onto a SurfaceView, each stretched to cover the whole surface over a white fill.
 * Callers can draw at once through showBitmap or drawBitmap on their own thread. They can also add
 * bitmaps to pendingBitmaps, which run() drains oldest first while running is true. surfaceChanged
 * supplies the size used for scaling, surfaceDestroyed clears running to end the loop, and
 * curBitmap keeps the last bitmap drawn.
 */
package com.mitezo.uti120_mob.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BitmapSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, Runnable {
    public SurfaceHolder holder; // 与SurfaceView相关联的SurfaceHolder
    public Canvas canvas; // 画布对象的声明
    /**
     * Queue read by run(); the copy-on-write list lets other threads add bitmaps while the loop
     * reads and removes them.
     */
    public List<Bitmap> pendingBitmaps = new CopyOnWriteArrayList<Bitmap>();

    public Bitmap curBitmap;

    /**
     * Both are zero until surfaceChanged runs; drawing before then gives scale factors of 0, so
     * none of the bitmap shows.
     */
    public int surfaceWidth;
    public int surfaceHeight;
    public volatile boolean running;

    public BitmapSurfaceView(Context context) {
        super(context);
        init();
    }

    public BitmapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BitmapSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init(){
        holder = this.getHolder(); //获取holder
        holder.addCallback(this);

        setFocusable(true); //获取焦点
        setKeepScreenOn(true); //设置屏幕常亮
        setFocusableInTouchMode(true); //设置为可触控模式
    }

    public void showBitmap(Bitmap bitmap) {
        if (bitmap!= null && !bitmap.isRecycled()){
            drawBitmap(bitmap);
        }
    }

    public void stopDrawing() {
        this.running = false;
    }

    public void drawBitmap(Bitmap bitmap) {
        try {
            holder = this.getHolder();
            // lockCanvas gives null while no surface is ready, and in that case nothing is drawn.
            canvas = holder.lockCanvas();
            if(holder != null && canvas != null) {
                try {
                    canvas.drawColor(Color.WHITE);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        float bitmapHeight = bitmap.getHeight();
                        float bitmapWidth = bitmap.getWidth();

                        // stretch the bitmap over the whole surface
                        Matrix matrix = new Matrix();
                        // The aspect ratio isn't kept: a 200x100 bitmap on a 1080x1080 surface
                        // scales by 5.4 across and 10.8 down.
                        matrix.setScale(surfaceWidth / bitmapWidth, surfaceHeight / bitmapHeight);
                        canvas.drawBitmap(bitmap, matrix, null);
                        curBitmap = bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Posting in finally releases the locked canvas even when drawing throws, so
                    // the next lockCanvas can succeed.
                    if (canvas != null && holder != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public Bitmap getmCurBitmap(){
        return curBitmap;
    }
    @Override
    public void run() {
        Log.e("drawBitmap", "run()");
        while(running) {
            try {
                // Takes one bitmap per pass, oldest first, then sleeps 10 ms, so the queue is
                // drained at most one frame per pass.
                if (pendingBitmaps.size() > 0) {
                    Bitmap bitmap = pendingBitmaps.get(0);
                    pendingBitmaps.remove(0);

                    drawBitmap(bitmap);
                }
                Thread.sleep(10L);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("drawBitmap", "surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("drawBitmap", "surfaceDestroyed");
        running= false;
    }
}
