/*
 * Outcome codes for a route calculation; RouteCalculationTask chooses its toast from them.
 */
package com.dalsavo.bilbaoinmobile.maputils;

public enum RouteResponse {
	Bus,
	NoBus,
	BusFar,
	StationClose
}
