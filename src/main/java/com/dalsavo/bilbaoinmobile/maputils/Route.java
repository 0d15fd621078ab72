/*
 * Collects a computed route: its end places, the nearby stations, the ordered steps and stations
 * along it, the line, and the outcome code. The constructor starts both lists empty, so callers
 * can append to them without null checks.
 */
package com.dalsavo.bilbaoinmobile.maputils;

import java.util.ArrayList;
import java.util.List;

public class Route{

	public MapPlace sourcePoint;
	public MapPlace destinationPoint;
	
	public Station sourceStation;
	public String sourceStationName;
	public Station destinationStation;
	
	public List<PathStep> pathList;
	public List<Station> stationList;
	public RouteResponse response;
	
	public String lineCode;
	public String lineName;
	
	public Route()
	{
		pathList = new ArrayList<PathStep>();
		stationList = new ArrayList<Station>();	
	}
}
