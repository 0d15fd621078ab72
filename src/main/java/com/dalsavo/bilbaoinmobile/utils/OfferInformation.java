/*
 * Plain holder for an offer, tied to a POI through id_poi.
 */
package com.dalsavo.bilbaoinmobile.utils;

public class OfferInformation {
	public String id;
	public String id_poi;
	public String title;
	public String date;
}
