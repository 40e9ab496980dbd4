/*
 * A transparent SurfaceView laid over other content that records freehand strokes and keeps
 * redrawing them. Touch events build a DrawPath point list and a live Path for the current stroke,
 * and the stroke is saved on finger up. surfaceCreated starts a render thread that clears the
 * surface and draws every saved stroke plus the live one about every 2 ms, until surfaceDestroyed
 * clears running. Touch handling, drawPaths, undo and setSavePath synchronize on this view, so the
 * render thread never walks savePath while it is being changed. Edits are reported through
 * ImgAnalyseActy.markEdited.
 */
package app.widget.movable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mitezo.uti120_mob.beans.DrawPath;
import com.mitezo.uti120_mob.folder.ImgAnalyseActy;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔控件
 */
public class PaintView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
    /**
     * Holds only the stroke in progress, drawn with penPaint, and is reset when the finger lifts.
     */
    public Path currentLine = new Path();
    public Paint penPaint = new Paint();
    //保存的路径
    public List<DrawPath> savePath = new ArrayList<>();
    /**
     * Receives strokes removed by undo.
     */
    public List<DrawPath> undonePaths = new ArrayList<>();
    // 绘制线程是否运行
    public volatile boolean running;
    // 当前画布
    public Canvas canvas;
    // 当前的绘制路径
    public DrawPath currentPath;
    public SurfaceHolder holder;

    public boolean touchEnabled;

    public ChangeListener changeListener;

    public PaintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        // Placing the surface above the window with a translucent format lets the CLEAR fill show
        // the content beneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        penPaint = createPaint(Color.BLACK);
    }

    public final Paint createPaint(int penColor)
    {
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        float size = 30;
        float density = getContext().getResources().getDisplayMetrics().density;
        // Width is 30 divided by density, rounded, so strokes get thinner on denser screens.
        // Example: density 2 gives 15 px and density 3 gives 10 px.
        int strokeWidth = (int) (size / density + 0.5f);
        pen.setStrokeWidth(strokeWidth);
        pen.setColor(penColor);
        return pen;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event)
    {
        // When disabled, returning false passes the whole gesture on.
        if (!touchEnabled)
            return false;

        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                currentPath = new DrawPath();
                currentPath.penColor = penPaint.getColor();
                currentPath.addPoint(new DrawPath.DrawPoint(x, y));
                currentLine.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                currentPath.addPoint(new DrawPath.DrawPoint(x, y));
                currentLine.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // The stroke moves into savePath and the live path is cleared, so drawPaths now
                // draws it from its points.
                savePath.add(currentPath);
                currentLine.reset();
                break;
        }
        // Each accepted event marks the owner edited. changeListener must be an
        // ImgAnalyseActy.RedrawListener, because it is cast to reach its owner.
        if (changeListener != null)
            ImgAnalyseActy.markEdited(((ImgAnalyseActy.RedrawListener) changeListener).owner);
        return true;
    }

    @Override
    public void run()
    {
        while (running)
        {
            try
            {
                if (holder != null)
                {
                    // lockCanvas can return null while the surface is not ready; that frame is
                    // then skipped.
                    canvas = holder.lockCanvas();
                    if (canvas != null)
                    {
                        // 清屏
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawPaths(canvas);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    // The canvas is posted only when it was actually locked.
                    if (canvas != null && holder != null)
                        holder.unlockCanvasAndPost(canvas);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                Thread.sleep(2);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public synchronized void setSavePath(List<DrawPath> savePath)
    {
        // null clears the current strokes. A non-null list is adopted by reference, so later
        // strokes are appended to the caller's list.
        if (savePath == null)
        {
            this.savePath.clear();
            if (changeListener != null)
                ImgAnalyseActy.markEdited(((ImgAnalyseActy.RedrawListener) changeListener).owner);
        }
        else
            this.savePath = savePath;
    }

    /**
     * 撤消上一次
     */
    public synchronized void undo()
    {
        // Moves the newest stroke to undonePaths; with no strokes nothing changes.
        if (savePath != null && savePath.size() > 0)
        {
            int lastIndex = savePath.size() - 1;
            DrawPath lastPath = savePath.get(lastIndex);
            savePath.remove(lastIndex);
            undonePaths.add(lastPath);
            if (changeListener != null)
                ImgAnalyseActy.markEdited(((ImgAnalyseActy.RedrawListener) changeListener).owner);
        }
        setRefreshMark(true);
    }

    private void setRefreshMark(boolean mark)
    {
    }

    public final synchronized void drawPaths(Canvas canvas)
    {
        // Each stroke's Path and Paint are rebuilt from its points and colour on every frame.
        // Empty strokes are skipped, and the live stroke is drawn last, on top.
        for (DrawPath path : savePath)
        {
            if (path.length() == 0)
                continue;
            Path linePath = new Path();
            Paint linePaint = createPaint(path.penColor);
            for (int i = 0; i < path.length(); i++)
            {
                DrawPath.DrawPoint point = path.getList().get(i);
                float pointX = point.x;
                float pointY = point.y;
                if (i == 0)
                    linePath.moveTo(pointX, pointY);
                else
                    linePath.lineTo(pointX, pointY);
            }
            canvas.drawPath(linePath, linePaint);
        }
        if (currentLine != null)
            canvas.drawPath(currentLine, penPaint);
    }

    public Bitmap getBitmap()
    {
        // Renders the strokes onto a transparent bitmap the size of the view, so it needs a
        // laid-out view with non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawPaths(c);
        return bitmap;
    }

    public List<DrawPath> getSavePath()
    {
        return savePath;
    }


    public void setPenColor(int color)
    {
        if (penPaint == null)
            penPaint = createPaint(color);
        penPaint.setColor(color);
    }

    public void setTouchAble(boolean touchEnabled)
    {
        this.touchEnabled = touchEnabled;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        running = true;
        // A new render thread is started on each surface creation; clearing running in
        // surfaceDestroyed ends its loop.
        new Thread(this).start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        running = false;
    }

    /**
     * Carries no methods; the instance assigned is cast to ImgAnalyseActy.RedrawListener where it
     * is used.
     */
    public interface ChangeListener
    {
    }
}
