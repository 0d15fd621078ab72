/*
 * One leg of a route, with string coordinates, travel type, distance in metres and HTML
 * instructions.
 */
package com.dalsavo.bilbaoinmobile.maputils;

public class PathStep {

	public String destinationX;
	public String destinationY;	
	public String sourceX;
	public String sourceY;
	public RouteType type;
	public String duration;
	public String distance;
	public String instructions;
	public Boolean isLastPath;
	
}
