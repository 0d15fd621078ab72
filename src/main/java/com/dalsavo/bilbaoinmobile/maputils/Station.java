/*
 * One transit stop; id and lineName drive the live waiting-time lookup.
 */
package com.dalsavo.bilbaoinmobile.maputils;

public class Station {
	
	public String coordX;
	public String coordY;
	public String name;
	public String distance;
	public String id;
	public String lineName;

}
