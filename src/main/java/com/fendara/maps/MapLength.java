/*
 * Grows a base pixel length, expressed in map units, once the view zooms in past startZoom map
 * units per pixel.
 */
package com.fendara.maps;

public class MapLength {
	private float _base;
	private float _endZoom;
	private float _startZoom;
	private float _ratio;
	private boolean _linearEnd;
	public MapLength(float base, float startZoom, float endZoom, float ratio, boolean linearEnd) {
		_base = base;
		_startZoom = startZoom;
		_endZoom = endZoom;
		_ratio = ratio;
		_linearEnd = linearEnd;
	}

	public float getLength(IMapViewPort vp) {
		float actualZoom = Math.abs(vp.scaleFromPixel(1));
		float baseLen = Math.abs(vp.scaleFromPixel(_base));
		if (actualZoom > _startZoom) {
			// Nothing
		}
		else if (actualZoom >= _endZoom || !_linearEnd) { // Non linear range
			// E.g. base 3, start 0.001, ratio 0.1 at 0.0005 units per pixel: 0.0015 + 0.00005 =
			// 0.00155.
			baseLen += (_startZoom - actualZoom) * _ratio;

		}
		else {
			// Linear range.
			baseLen += (_startZoom - actualZoom) * _ratio;
			baseLen += (_endZoom - actualZoom);
		}

		return baseLen;
	}
}
