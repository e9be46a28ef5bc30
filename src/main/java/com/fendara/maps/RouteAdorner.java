/*
 * Draws each route shape as its offset paths, each stroked with the paint at the same index, with
 * routes painted bottom first.
 */
package com.fendara.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Collections;
import java.util.List;

public class RouteAdorner extends TransitMapAdorner {

	private List<MapShape> _routes;
	
	/**
	 * Constructor
	 * @param routes The routes to display, in top-to-bottom z-order
	 */
	public RouteAdorner(List<MapShape> routes) {
		// Reverses the caller's list in place, so the topmost route is drawn last and lands on
		// top.
		Collections.reverse(routes);
		_routes = routes;
		System.out.println("Total Routes " + _routes.size());
	}

	@Override
	public void draw(Canvas canvas, IMapViewPort viewport) {
		for(MapShape route : _routes){
			List<Path> paths = route.getOffsetPaths(viewport);
			List<Paint> pathColors = route.getColors();
			for(int i=0;i<paths.size();i++){
				Paint color = pathColors.get(i);
				Path path = paths.get(i);
				canvas.drawPath(path, color);
			}
		}
	}
}
