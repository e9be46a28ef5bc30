/*
 * Builds the paths for one polyline shared by subway routes, drawn as parallel strokes, one per
 * distinct route color. The constructor works out a sideways direction and stretch factor for each
 * point; getPaths and getOffsetPaths then build one path per paint, each moved by its own offset.
 * Both getters share one cache keyed on the width from the static MapLength, so paths are rebuilt
 * only when zoom changes that width, and at an unchanged width either one returns the paths built
 * last.
 */
package com.fendara.maps;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class MapShape {
	private List<PointF> _points;
	private List<SubwayRoute> _routes;
	private List<Paint> _paints;

	/**
	 * Shared by every shape: 3 pixels wide, widening by a tenth of the zoom-in past 0.001 units
	 * per pixel; with linearEnd false the 0.00001 end is never used.
	 */
	private static MapLength _widthLength = new MapLength(3f, 0.001f, 0.00001f, 0.1f, false);
	private float _width;
	private List<Path> _paths;
	private List<Slope> _slopes;

	public MapShape(List<SubwayRoute> routes, List<PointF> points) {
		_routes = routes;
		_points = points;
		
		_slopes = calculateSlopes(_points, null, 1);
		
		_paints = new ArrayList<Paint>();
		for (SubwayRoute route : _routes) {
			Paint thisPaint = route.getColor();

			// Routes of the same color merge into one paint; copying keeps setStrokeWidth off the
			// route's own paint.
			boolean shouldAdd = true;
			for (Paint existing : _paints) {
				if (existing.getColor() == thisPaint.getColor()) {
					shouldAdd = false;
					break;
				}
			}
			if (shouldAdd) {
				Paint newPaint = new Paint(thisPaint);
				newPaint.setAntiAlias(true);
				_paints.add(newPaint);
			}
		}
	}

	public List<SubwayRoute> getRoutes() {
		return _routes;
	}

	public List<PointF> getPoints() {
		return _points;
	}

	public List<Path> getPaths(IMapViewPort viewPort) {
		float width = _widthLength.getLength(viewPort);
		if (_width != width) {
			_width = width;
			
			_paths = new ArrayList<Path>();
			float[] offsets = calculateOffsets(_width);

			int i = 0;
			for (Paint p : _paints) {
				p.setStrokeWidth(_width);

				_paths.add(createPath(offsets[i]));
				i++;
			}
		}
		return _paths;
	}
	
	public List<Path> getOffsetPaths(IMapViewPort viewPort) {
		float width = _widthLength.getLength(viewPort);
		if (_width != width) {
			_width = width;

			_paths = new ArrayList<Path>();
			float[] offsets = calculateOffsets(_width);

			int i = 0;
			for (Paint p : _paints) {
				p.setStrokeWidth(_width);

				_paths.add(createPathUsingSlopes(offsets[i]));
				i++;
			}
		}
		return _paths;
	}
	
	private Path createPathUsingSlopes(float offset) {
		Path path = new Path();

		// Requires at least one point; the path runs from the last point back to the first, moving
		// each point along its slope.
		PointF drawAt = this.calculateOffsetPoint(_points.get(_points.size() - 1), _slopes.get(_slopes.size() - 1), offset);

		path.moveTo(drawAt.x, drawAt.y);

		for (int i = _points.size() - 2; i >= 0; i--) {
			drawAt = this.calculateOffsetPoint(_points.get(i), _slopes.get(i), offset);
			path.lineTo(drawAt.x, drawAt.y);
		}

		return path;
	}
	
	private PointF calculateOffsetPoint(PointF orig, Slope slope, float offset) {
		// distort stretches the offset at bends so parallel lines keep their spacing through
		// corners.
		float actualOffset = offset * slope.distort;
		
		return new PointF(orig.x + (slope.slope.x * actualOffset), orig.y + (slope.slope.y * actualOffset));
	}
	
	private List<Slope> calculateSlopes(List<PointF> points, PointF startSlope, float startDistort) {
		System.out.println("\nstarting slopes");
		List<Slope> returnList = new ArrayList<MapShape.Slope>();

		if (points.size() >= 2) {
			
			PointF previous = points.get(0);
			PointF mid = points.get(1);

			PointF previousSlope;
			float previousDistort;
			if (startSlope != null) {
				previousSlope = startSlope;
				previousDistort = startDistort;
			}
			else {
				previousSlope = MapMath.findPerpSlope(previous, mid);
				previousDistort = 1;
			}

			PointF midSlope = MapMath.findSlope(previous, mid);

			returnList.add(new Slope(previousSlope, previousDistort));

			System.out.println("point: " + previous.x + "," + previous.y + " slope: " + previousSlope.x + "," + previousSlope.y);
			
			// Negated so midSlope points from mid back to previous; averaging it with the
			// direction to next gives the corner's bisector.
			midSlope.negate();

			for (int i = 2; i < points.size(); i++) {
				PointF next = points.get(i);

				PointF originalBisectingSlope = MapMath.findPerpSlope(previous, mid);
				PointF nextSlope = MapMath.findSlope(mid, next);
				
				PointF newSlope = MapMath.toUnitVector(new PointF((midSlope.x + nextSlope.x) * 0.5f, (midSlope.y + nextSlope.y) * 0.5f));

				// On a straight run the two directions cancel, normalizing the zero vector gives
				// NaN, and the segment perpendicular is used instead.
				if (Float.isNaN(newSlope.x)) {
					newSlope = new PointF(originalBisectingSlope.x, originalBisectingSlope.y);
				}

				// E.g. points (0,0),(1,0),(1,1): perpendicular (0,1), bisector (-0.707,0.707), dot
				// 0.707, distort 1.414.
				float distort = Math.abs(1 / MapMath.dotProduct(originalBisectingSlope, newSlope));

				// Make sure that we are facing in the right direction.
				if (Math.signum(MapMath.dotProduct(newSlope, originalBisectingSlope)) != Math.signum(MapMath.dotProduct(previousSlope, originalBisectingSlope))) {
					// Flipping keeps each offset direction on the same side of the line as the one
					// before it.
					newSlope.negate();
				}
				
				if (Float.isNaN(newSlope.x)) {
					System.out.println("Wat?");
				}
				
				System.out.println("point: " + mid.x + "," + mid.y + " slope: " + newSlope.x + "," + newSlope.y);
				returnList.add(new Slope(newSlope, distort));

				previous = mid;
				mid = next;
				midSlope = nextSlope;
				// nextSlope is reused as the next backward direction, so it is negated in place.
				midSlope.negate();
				previousSlope = newSlope;
			}

			PointF beforeLast = points.get(points.size() - 2);
			PointF last = points.get(points.size() - 1);

			PointF finalSlope = MapMath.findPerpSlope(beforeLast, last);

			// Make sure that we are facing in the right direction.
			if (Math.signum(MapMath.dotProduct(finalSlope, finalSlope)) != Math.signum(MapMath.dotProduct(previousSlope, finalSlope))) {
				// A unit vector's dot product with itself is positive, so finalSlope flips
				// whenever it opposes the previous direction.
				finalSlope.negate();
			}

			returnList.add(new Slope(finalSlope, 1f));
		}
		else if (points.size() == 1) {
			returnList.add(new Slope(new PointF(1, 0), 1));
		}

		return returnList;
	}

	private float[] calculateOffsets(float width) {
		int arrayLen = _paints.size();
		float[] toReturn = new float[arrayLen];

		float midOffsetWidth = Math.abs(width);
		// E.g. two paints at width w give offsets w, 0; three give 1.5w, 0.5w, -0.5w.
		float midOffset = midOffsetWidth * (arrayLen / 2.0f);

		for (int toFill = 0; toFill < arrayLen; toFill++) {
			toReturn[toFill] = midOffset;
			midOffset -= midOffsetWidth;
		}

		return toReturn;
	}

	private Path createPath(float offset) {
		Path path = new Path();

		// Each point is shifted by offset in both x and y, a diagonal move rather than one across
		// the line.
		path.moveTo(_points.get(_points.size() - 1).x + offset, _points.get(_points.size() - 1).y + offset);

		for (int i = _points.size() - 2; i >= 0; i--) {
			PointF toDraw = _points.get(i);

			path.lineTo(toDraw.x + offset, toDraw.y + offset);
		}

		return path;
	}

	public List<Paint> getColors() {
		return _paints;
	}
	
	
	
	private class Slope {
		public PointF slope;
		public float distort;
		
		public Slope(PointF s, float d) {
			slope = s;
			distort = d;
		}
	}
}
