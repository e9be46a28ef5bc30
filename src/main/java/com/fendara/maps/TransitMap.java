/*
 * Renders the transit map on its own thread, driven by the surface callbacks. surfaceCreated
 * starts a draw thread, surfaceChanged sizes the viewport and fits a fixed longitude/latitude box
 * to the screen, and surfaceDestroyed stops and joins the thread. Each frame fills a solid color,
 * applies a snapshot of the viewport's transform, then draws the optional background and each
 * adorner in turn. Touches go to the viewport first; a finished tap is then offered to each
 * adorner's hitCheck.
 */
package com.fendara.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransitMap extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Copy-on-write lets the draw thread iterate while the UI thread adds or removes adorners,
     * without ConcurrentModificationException.
     */
    private List<TransitMapAdorner> _adorners;
    private MapBackground _background;
    private SubwayStops _stops;
    private TransitMapDrawThread _thread;

    public TransitMap(Context context) {
        super(context);
        getHolder().addCallback(this);
        _adorners = new CopyOnWriteArrayList<TransitMapAdorner>();
        _viewPort = new TransitMapViewPort(context);
    }

    public TransitMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        _adorners = new CopyOnWriteArrayList<TransitMapAdorner>();
        _viewPort = new TransitMapViewPort(context);
    }

    public TransitMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
        _adorners = new CopyOnWriteArrayList<TransitMapAdorner>();
        _viewPort = new TransitMapViewPort(context);
    }

    private TransitMapViewPort _viewPort;

    public TransitMapViewPort getViewPort() {
        return _viewPort;
    }

    public void setBackground(MapBackground background) {
        _background = background;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Pixel bounds must be set before fitToScreen, because its zoom is computed from the pixel
        // width and height.
        _viewPort.setPixelBounds(width, height);
        // Read as left/top/right/bottom in longitude (x) and latitude (y): width 0.6 and height
        // 0.42 degrees. On a 1080x1920 surface the zoom becomes min(1920/0.42, 1080/0.6) = 1800
        // pixels per degree, so the full width fills the screen.
        _viewPort.fitToScreen(new RectF(-74.3f, 40.49f, -73.700000f, 40.910000f));

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread cannot be restarted, so each new surface gets a fresh draw thread.
        _thread = new TransitMapDrawThread(holder);
        _thread.setRunning(true);
        _thread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        _thread.setRunning(false);
        // Retrying join after an interrupt means this returns only once the thread has exited and
        // no longer touches the surface.
        while (retry) {
            try {
                _thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    public void addAdorner(TransitMapAdorner adorner) {
        _adorners.add(adorner);
    }

    public void removeAdorner(TransitMapAdorner adorner) {
        _adorners.remove(adorner);
    }

    /**
     * Reads the outer view's _viewPort, _background and _adorners on each frame.
     */
    class TransitMapDrawThread extends Thread {
        private SurfaceHolder _holder;
        /**
         * Volatile so the stop flag set on the UI thread is seen by the draw loop.
         */
        private volatile boolean _running;

        public TransitMapDrawThread(SurfaceHolder holder) {
            _holder = holder;
        }

        @Override
        public void run() {
            Canvas c;
            while (_running) {
                c = null;
                try {
                    // lockCanvas can return null when the surface is not ready; the loop then
                    // draws nothing and tries again.
                    c = _holder.lockCanvas();
                    synchronized (_holder) {
                        if (c != null)
                            doDraw(c);
                    }
                } finally {
                    if (c != null) {
                        // Posting in finally releases the canvas even if a draw call throws.
                        _holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        public void doDraw(Canvas canvas) {
            canvas.save();
            canvas.drawColor(0xFF33B5E5);
            // One snapshot per frame keeps origin and zoom consistent for the background and every
            // adorner while touch handling changes the live viewport.
            IMapViewPort lockedViewPort = _viewPort.lockViewPort();
            lockedViewPort.applyViewPortToCanvas(canvas);
            // The background is drawn after the transform, so it works in longitude/latitude
            // units.
            if (_background != null) {
                _background.draw(canvas);
            }
            for (TransitMapAdorner adorner : _adorners) {
                adorner.draw(canvas, lockedViewPort);
            }
            canvas.restore();

        }

        public void setRunning(boolean running) {
            _running = running;
        }
    }

    public class ViewPort {
        private float _zoomFactor = 1.0f;
        private float _originY;
        private float _originX;
        private PointF _center = new PointF();
        private int _pixelHeight;
        private int _pixelWidth;

        public void setCenter(float latitude, float longitude) {
            _center = new PointF(longitude, latitude);
            onCameraUpdated();
        }

        public PointF getPoint(float latitude, float longitude) {
            float x = (_originX - longitude) * _zoomFactor;
            float y = (latitude - _originY) * _zoomFactor;
            return new PointF(x, y);
        }

        public void fitToScreen(RectF boundsInLonLat) {
            _center = new PointF(boundsInLonLat.centerX(), boundsInLonLat.centerY());
            float zoomVertical = _pixelHeight / boundsInLonLat.height();
            float zoomHorizontal = _pixelWidth / boundsInLonLat.width();
            // Taking the smaller zoom keeps the whole box visible on both axes.
            _zoomFactor = Math.min(zoomVertical, zoomHorizontal);
            onCameraUpdated();
        }

        public void setPixelBounds(int pixelWidth, int pixelHeight) {
            _pixelHeight = pixelHeight;
            _pixelWidth = pixelWidth;
            onCameraUpdated();
        }

        private void onCameraUpdated() {
            _originX = (_pixelWidth / (_zoomFactor * 2)) + _center.x;
            _originY = _center.y - (_pixelHeight / (_zoomFactor * 2));
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getLastPointTapped clears the stored tap, so each tap reaches the adorners once.
        _viewPort.onTouchEvent(event);
        PointF tapPoint = _viewPort.getLastPointTapped();
        if (tapPoint != null) {
            for (TransitMapAdorner adorner : _adorners) {
                // The tap is in screen pixels; the viewport is passed so adorners can convert it.
                // hitCheck's return value is ignored.
                adorner.hitCheck(tapPoint.x, tapPoint.y, _viewPort);
            }
            return true;

        }
        // Returning true keeps this view receiving the rest of each gesture's events.
        return true;
    }
}
