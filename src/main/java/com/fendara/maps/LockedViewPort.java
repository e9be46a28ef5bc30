/*
 * Fixed viewport built from a map origin at the top-left pixel, a zoom factor in pixels per map
 * unit, and a pixel size; x grows with longitude, and y grows downward as latitude falls.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.PointF;

public class LockedViewPort implements IMapViewPort {
	private float _originX, _originY;
	private float _zoomFactor;
	private int _pixelWidth, _pixelHeight;

	public LockedViewPort(float originX, float originY, float zoom, int pixelWidth, int pixelHeight) {
		this._originX = originX;
		this._originY = originY;
		this._zoomFactor = zoom;
		this._pixelWidth = pixelWidth;
		this._pixelHeight = pixelHeight;
	}

	@Override
	public float scaleFromPixel(float pixel) {
		// Dividing by zoom turns pixels into map units, e.g. zoom 2000 makes 3 px equal 0.0015
		// units.
		return pixel / _zoomFactor;
	}

	@Override
	public boolean onScreen(float latitude, float longitude) {
		PointF point = getPoint(latitude, longitude);
		return point.x >= 0 && point.x <= _pixelWidth && point.y >= 0
				&& point.y <= _pixelHeight;
	}

	@Override
	public PointF getCoordinate(float x, float y) {
		float latitude = _originY - (y / _zoomFactor);
		float longitude = _originX + (x / _zoomFactor);
		return new PointF(longitude, latitude);
	}

	@Override
	public PointF getPoint(float latitude, float longitude) {
		float x = (longitude - _originX) * _zoomFactor;
		float y = (_originY - latitude) * _zoomFactor;
		
		return new PointF(x, y);
	}

	@Override
	public void applyViewPortToCanvas(Canvas canvas) {
		// The negative y scale turns latitude upward, then the translate puts the origin at the
		// top-left, giving the same mapping as getPoint.
		canvas.scale(_zoomFactor, -_zoomFactor);
		canvas.translate(-_originX, -_originY);
	}
}
