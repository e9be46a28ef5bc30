/*
 * Callback that passes on a TransitStatusModel after it has been refreshed.
 */
package com.fendara.mta;

public interface TransitStatusModelUpdateListener {
	public void modelUpdated(TransitStatusModel model);
}
