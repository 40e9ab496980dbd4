package host.view;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stands in for the phone's surface composition of SurfaceViews, which Robolectric lacks (its
 * holder's lockCanvas gives null): replaces Robolectric's ShadowSurfaceView (registered in
 * robolectric.properties). As on a phone, the surface exists while the view is attached and laid
 * out: the holder's callbacks get surfaceCreated / surfaceChanged (on the main thread, at layout)
 * and surfaceDestroyed (detach); lockCanvas draws into a buffer of the surface's size and
 * unlockCanvasAndPost shows it. The shown buffer is composed into the window where the view sits
 * (its dispatchDraw draws it), so drawing the window, as the start does for its PNG, includes it.
 */
@Implements(SurfaceView.class)
public class ShadowComposedSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;

    private final BufferHolder holder = new BufferHolder();
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::onLayout;
    private ViewTreeObserver observer;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        observer = realView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
        observer = null;
        holder.destroy();
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        reflector(SurfaceViewReflector.class, realView).dispatchDraw(canvas);
        Bitmap shown = holder.shown();
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, realView.getWidth(), realView.getHeight()), null);
        }
    }

    /** How many buffers were posted to this view's surface. */
    public int framesPosted() {
        return holder.posted;
    }

    private void onLayout() {
        holder.layout(realView.getWidth(), realView.getHeight());
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void onDetachedFromWindow();

        @Direct
        void dispatchDraw(Canvas canvas);
    }

    /** The surface: a drawing buffer and the buffer last posted. */
    final class BufferHolder implements SurfaceHolder {
        private final Set<Callback> callbacks = new CopyOnWriteArraySet<>();
        private int format = PixelFormat.RGBA_8888;
        private int fixedWidth;
        private int fixedHeight;
        private int viewWidth;
        private int viewHeight;
        private boolean created;
        private Bitmap drawing;
        private Bitmap shown;
        private volatile int posted;

        void layout(int width, int height) {
            if (width <= 0 || height <= 0 || (created && width == viewWidth && height == viewHeight)) {
                return;
            }
            viewWidth = width;
            viewHeight = height;
            boolean first = !created;
            synchronized (this) {
                created = true;
                drawing = null;
            }
            for (Callback callback : callbacks) {
                if (first) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, format, bufferWidth(), bufferHeight());
            }
        }

        void destroy() {
            if (!created) {
                return;
            }
            for (Callback callback : callbacks) {
                callback.surfaceDestroyed(this);
            }
            synchronized (this) {
                created = false;
                drawing = null;
                shown = null;
            }
        }

        synchronized Bitmap shown() {
            return shown;
        }

        private int bufferWidth() {
            return fixedWidth > 0 ? fixedWidth : viewWidth;
        }

        private int bufferHeight() {
            return fixedHeight > 0 ? fixedHeight : viewHeight;
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            // Always false in this stub; on Android it is true while the surfaceCreated callbacks
            // run.
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
            // Only stored in this stub: on Android a new fixed size brings a surfaceChanged call,
            // while here no callback runs and only the next lockCanvas sees the new buffer size.
            fixedWidth = width;
            fixedHeight = height;
        }

        @Override
        public void setSizeFromLayout() {
            fixedWidth = 0;
            fixedHeight = 0;
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
            realView.setKeepScreenOn(screenOn);
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public synchronized Canvas lockCanvas(Rect dirty) {
            if (!created) {
                return null;
            }
            if (drawing == null || drawing.getWidth() != bufferWidth() || drawing.getHeight() != bufferHeight()) {
                drawing = Bitmap.createBitmap(bufferWidth(), bufferHeight(), Bitmap.Config.ARGB_8888);
                if (shown != null) {
                    new Canvas(drawing).drawBitmap(shown, null, new Rect(0, 0, drawing.getWidth(), drawing.getHeight()), null);
                }
            }
            Canvas canvas = new Canvas(drawing);
            if (dirty != null) {
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            if (drawing != null) {
                shown = drawing.copy(Bitmap.Config.ARGB_8888, false);
                posted++;
            }
            realView.postInvalidate();
        }

        @Override
        public synchronized Rect getSurfaceFrame() {
            return created ? new Rect(0, 0, bufferWidth(), bufferHeight()) : new Rect();
        }

        @Override
        public Surface getSurface() {
            // Null in this stub, unlike Android, whose holder gives the view's Surface; drawing
            // here works only through lockCanvas and unlockCanvasAndPost.
            return null;
        }
    }
}
