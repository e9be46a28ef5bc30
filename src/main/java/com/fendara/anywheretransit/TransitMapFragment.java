/*
 * Small map preview that the home screen shows when offline. onCreateView returns a new TransitMap
 * at once, while MapLoader fills it on a background thread with route shapes and the map
 * background, but no stop adorners. A blank overlay adorner treats every hit check as a tap that
 * opens the full TransitMapActivity.
 */
package com.fendara.anywheretransit;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendara.maps.IMapViewPort;
import com.fendara.maps.MapBackground;
import com.fendara.maps.MapData;
import com.fendara.maps.MapShape;
import com.fendara.maps.RouteAdorner;
import com.fendara.maps.TransitMap;
import com.fendara.maps.TransitMapAdorner;

import java.util.List;

public class TransitMapFragment extends Fragment {
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        TransitMap mapView = new TransitMap(this.getActivity());
        
        MapLoader loader = new MapLoader();
        loader.execute(mapView);
        
        // draw does nothing; the overlay exists only for its hitCheck.
        TransitMapAdorner overlay = new TransitMapAdorner() {

			@Override
			public void draw(Canvas canvas, IMapViewPort viewPort) {}

			@Override
			public int hitCheck(float x, float y, IMapViewPort viewPort) {
				
				// A new TransitMapActivity is started on every hit check this overlay receives.
				Intent intent = new Intent(TransitMapFragment.this.getActivity(), TransitMapActivity.class);
		        startActivity(intent);
		        
		        return -1;
			}			
        };
        
        mapView.addAdorner(overlay);
        
        return mapView;
    }
    
    private class MapLoader extends AsyncTask<TransitMap, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			
		}
		
		@Override
		protected Void doInBackground(TransitMap... maps) {
			MapData mapData = MapData.getInstance();
			mapData.initializeIfNeeded(TransitMapFragment.this.getActivity());
			
			mapData.getSubwayStops();
			mapData.getSubwayRoutes();
			MapBackground background = mapData.getBackground();

	        // maps is an array of parameters, our task only ever has one parameter,
			// the map
	        TransitMap outMap = maps[0];
	    	              
	    	List<MapShape> shapes = mapData.getShapes();
        	
        	RouteAdorner routeAdorner = new RouteAdorner(shapes);        	 
	        
			// Only routes and the background are added; the stops fetched above are not drawn
			// here.
			outMap.addAdorner(routeAdorner);
			outMap.setBackground(background);
    			    	        
			return null;
		}
    }

    
}
