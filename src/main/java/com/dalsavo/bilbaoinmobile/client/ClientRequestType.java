/*
 * Names the kinds of request the client layer can make.
 */
package com.dalsavo.bilbaoinmobile.client;

public enum ClientRequestType
{
	UpdateApp, GetClosestStations, GetBusStationInfo
}
