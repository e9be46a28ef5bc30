/*
 * Base for layers drawn over the map each frame; hitCheck returns -1 unless overridden.
 */
package com.fendara.maps;

import android.graphics.Canvas;

public abstract class TransitMapAdorner {
    abstract public void draw(Canvas canvas, IMapViewPort viewport);
    public int hitCheck(float x, float y, IMapViewPort viewport) {
        return -1;
    }
}
