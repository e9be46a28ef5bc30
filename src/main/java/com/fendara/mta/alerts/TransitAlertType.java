/*
 * Alert kinds; the shown switches handle only TIMEOFDAY and INTERVAL.
 */
package com.fendara.mta.alerts;

public enum TransitAlertType
{
	TIMEOFDAY,
	INTERVAL,
	SPECIFICDATE
}
