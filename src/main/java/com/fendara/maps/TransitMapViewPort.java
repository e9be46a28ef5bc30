/*
 * Converts between longitude/latitude and screen pixels and updates that mapping from touch
 * gestures. The state is an origin (the coordinate at the top-left pixel), a zoom in pixels per
 * degree, and a center. onCameraUpdated derives the origin from the center, while panning and
 * pinching move the origin and center directly. Screen y grows downward while latitude grows
 * upward, which gives the sign flips on y. The draw thread reads a copy from lockViewPort, and
 * taps are handed out once through getLastPointTapped.
 */
package com.fendara.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class TransitMapViewPort implements ScaleGestureDetector.OnScaleGestureListener,
        GestureDetector.OnGestureListener, IMapViewPort {

    @Override
    public void applyViewPortToCanvas(Canvas canvas) {
        // Scaling y by -zoom and then translating by -origin sends (lon, lat) to
        // ((lon-originX)*zoom, (originY-lat)*zoom), the same mapping as getPoint.
        canvas.scale(_zoomFactor, -_zoomFactor);
        canvas.translate(-_originX, -_originY);
    }

    /**
     * Down position of a possible tap, cleared once a scroll or a second pointer shows the gesture
     * is not a tap.
     */
    private PointF _tempPoint = null;
    /**
     * Previous single-finger position while dragging; null when no drag is in progress.
     */
    private PointF _lastPoint = null;
    private PointF _pointTapped = null;
    private EndPointChooser _chooser = null;

    private float _zoomFactor = 1.0f;
    private float _originY;
    private float _originX;
    private PointF _center = new PointF();
    private int _pixelHeight;
    private int _pixelWidth;
    private GestureDetector _gestureDetector;
    private ScaleGestureDetector _scaleGestureDetector;
    /**
     * Null until fitToScreen runs, and findMaximumZoomFactor reads it, so pinch zoom needs
     * fitToScreen first.
     */
    private RectF _boundsInLonLat;

    public TransitMapViewPort(Context context) {
        _gestureDetector = new GestureDetector(context, this);
        _gestureDetector.setIsLongpressEnabled(true);
        _scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setCenter(float latitude, float longitude) {
        _center = new PointF(longitude, latitude);
        onCameraUpdated();
    }

    public void setCenterPixel(int x, int y) {
        PointF newCenter = getCoordinate(x, y);
        setCenter(newCenter.y, newCenter.x);
    }

    public void zoomFromPoint(float x, float y, float factor) {
        // The coordinate under the focus pixel stays under that pixel after zooming.
        PointF coordinate = getCoordinate(x, y);
        float zoomFactor = _zoomFactor * factor;
        float maxZoom = findMaximumZoomFactor();
        // Keep the zoom between the fit-to-screen level and 100 times that level.
        if (zoomFactor < maxZoom) {
            zoomFactor = maxZoom;
        } else if (zoomFactor > maxZoom * 100) {
            zoomFactor = maxZoom * 100;
        }
        // Example: originX -74.3 and zoom 1000 put pixel 300 at -74.0; doubling to 2000 gives
        // (-74.3+74.0)*1000/2000-74.0 = -74.15, and -74.15+300/2000 is still -74.0.
        _originX = (_originX - coordinate.x) * _zoomFactor / zoomFactor + coordinate.x;
        _originY = (_originY - coordinate.y) * _zoomFactor / zoomFactor + coordinate.y;
        _zoomFactor = zoomFactor;
        // Center is recomputed from the new origin so a later onCameraUpdated keeps this view.
        _center = getCoordinate(_pixelWidth / 2, _pixelHeight / 2);
    }

    @Override
    public float scaleFromPixel(float pixelWidth) {
        // Converts a pixel length to degrees: 40 pixels at zoom 1000 is 0.04.
        return pixelWidth / _zoomFactor;
    }

    @Override
    public boolean onScreen(float latitude, float longitude) {
        PointF p = getPoint(latitude, longitude);
        // Edges count as on screen.
        return p.x >= 0 && p.x <= _pixelWidth && p.y >= 0 && p.y <= _pixelHeight;
    }

    @Override
    public PointF getCoordinate(float pixelX, float pixelY) {
        // Inverse of getPoint: pixel x adds degrees to the left edge, and pixel y subtracts
        // degrees from the top latitude.
        float y = _originY - pixelY / _zoomFactor;
        float x = _originX + pixelX / _zoomFactor;
        return new PointF(x, y);
    }

    @Override
    public PointF getPoint(float latitude, float longitude) {
        float x = (longitude - _originX) * _zoomFactor;
        float y = (_originY - latitude) * _zoomFactor;
        return new PointF(x, y);
    }

    public void fitToScreen(RectF boundsInLonLat) {
        _boundsInLonLat = boundsInLonLat;
        _center = new PointF(boundsInLonLat.centerX(), boundsInLonLat.centerY());
        System.out.println(boundsInLonLat.height());
        System.out.println(boundsInLonLat.width());
        _zoomFactor = findMaximumZoomFactor();
        onCameraUpdated();
    }

    private float findMaximumZoomFactor() {
        // Pixel bounds must already be set; with zero width or height the zoom becomes zero and
        // later divisions by it yield infinities.
        float zoomVertical = _pixelHeight / _boundsInLonLat.height();
        float zoomHorizontal = _pixelWidth / _boundsInLonLat.width();
        return Math.min(zoomVertical, zoomHorizontal);
    }

    public void setPixelBounds(int pixelWidth, int pixelHeight) {
        _pixelHeight = pixelHeight;
        _pixelWidth = pixelWidth;
        // Keeps center and zoom and recomputes the origin for the new size.
        onCameraUpdated();
    }

    public void setEndPointChooser(EndPointChooser chooser) {
        _chooser = chooser;

    }

    public void onTouchEvent(MotionEvent event) {
        // Both detectors see every event; the single-pointer branch below handles panning and
        // taps.
        _scaleGestureDetector.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _lastPoint = new PointF(event.getX(), event.getY());
                _tempPoint = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                PointF newPoint = new PointF(event.getX(), event.getY());
                if (_lastPoint != null) {
                    // Dragging 100 pixels right at zoom 1000 gives dx = -0.1, moving the origin
                    // 0.1 degrees west so the map follows the finger. dy is not negated because
                    // latitude already runs opposite to screen y.
                    float dx = -(newPoint.x - _lastPoint.x) / _zoomFactor;
                    float dy = (newPoint.y - _lastPoint.y) / _zoomFactor;
                    _center = new PointF(_center.x + dx, _center.y + dy);
                    _originX += dx;
                    _originY += dy;
                }
                _lastPoint = newPoint;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _lastPoint = null;
                // _tempPoint survives only if no scroll or extra pointer occurred, so only a plain
                // press-and-release records a tap. A cancel records one too.
                _pointTapped = _tempPoint;
                break;
            }
        } else {
            // Any multi-pointer event drops the pending tap.
            _tempPoint = null;
        }

    }

    public PointF getLastPointTapped() {
        // Read-once: clearing it stops the same tap from being reported again.
        PointF ret = _pointTapped;
        _pointTapped = null;
        return ret;
    }

    private void onCameraUpdated() {
        // The top-left corner lies half the screen width in degrees west of center and half the
        // height north. Center -74.0 with width 1080 at zoom 1800 gives -74.0 - 0.3 = -74.3.
        _originX = _center.x - _pixelWidth / (_zoomFactor * 2);
        _originY = _center.y + _pixelHeight / (_zoomFactor * 2);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (e.getPointerCount() == 1 && _chooser != null) {
            // The chooser gets the pressed coordinate and a 40-pixel distance converted to
            // degrees.
            _chooser.selectEndPoint(getCoordinate(e.getX(), e.getY()), scaleFromPixel(40));
            System.out.println("Long Press");
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        _tempPoint = null; // a drag is no tap
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        return;

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clearing _lastPoint stops the next single-finger move from jumping by the distance
        // covered during the pinch.
        _lastPoint = null;
        zoomFromPoint(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        zoomFromPoint(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        zoomFromPoint(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
    }

    public IMapViewPort lockViewPort() {
        // Copies of the primitive fields, so the draw thread's frame is unaffected by gestures
        // that arrive while it draws.
        return new LockedViewPort(_originX, _originY, _zoomFactor, _pixelWidth, _pixelHeight);
    }
}
