/*
 * Callback that receives a chosen map coordinate together with an accuracy value.
 */
package com.fendara.maps;

import android.graphics.PointF;

public interface EndPointChooser {
	public void selectEndPoint(PointF coord, float accuracy);
}
