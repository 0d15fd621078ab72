/*
 * Means of travel that a PathStep uses, from car to underground.
 */
package com.dalsavo.bilbaoinmobile.maputils;

public enum RouteType {
	Car,
	Bus,
	Walking,
	Train,
	Underground
}
