/*
 * Matches a lowercased phrase against command forms. A POI search is tried first, and a route is
 * tried only when that yields null. Both paths take their candidates from MainActivity.database's
 * POI list, and the search path also uses the place-type array from resources. A place type found
 * in the text beats a match on a POI title.
 */
package com.dalsavo.bilbaoinmobile.utils;

import android.content.Context;
import android.util.Log;

import com.dalsavo.bilbaoinmobile.MainActivity;
import com.dalsavo.bilbaoinmobile.R;

import java.util.List;

/**
 * Turns lowercased text into {type, value, extra}. Types are POI_SEARCH, POI and ROUTE, or null if
 * nothing matched.
 */
public class CommandDetector {
	
	private Context context;
	
	public CommandDetector(Context ctx) {
		context = ctx;
	}
	
	public String[] ProcessCommand(String text) {
		String[] result;
		
		result =  FindSearchPoiCommand(text.toLowerCase());
		if (result == null) {
			result = FindRouteCommand(text.toLowerCase());
		}
		
		return result;
	}
	
	private String[] FindSearchPoiCommand(String text) {
		
		String[] commands = text.split(" ");
		
		String foundPlaceType = "";
		int foundRadio = 0;
		
		String []placeTypes = context.getResources().getStringArray(R.array.places_array);
		
		try {
			if (text.contains("busca") || text.contains("búsca")) {
				
				// The radius is the number right before a unit word ("metros", "km", "mil")
				for (int j = 0; j < commands.length; j++) {
					if (commands[j].toLowerCase().contains("metr") || commands[j].toLowerCase().contains("km")){
						try {
							// "500 metros" gives 500 and "5 km" gives 5000. A unit as the first
							// word reads index -1, which throws, so the radius becomes 0. A later
							// unit word overrides an earlier one.
							foundRadio = Integer.parseInt(commands[j-1]);
							if (commands[j].toLowerCase().startsWith("k"))
								foundRadio *= 1000;
						} catch (Exception ex) {
							foundRadio = 0;
						}
					}
					else if (commands[j].toLowerCase().equals("mil")) {
						try {
							// "2 mil" gives 2000.
							foundRadio = Integer.parseInt(commands[j-1]) * 1000;
						} catch (Exception ex) {
							foundRadio = 0;
						}
					}
				}
				
				for (int i = 0; i < placeTypes.length; i++) {
					for (int j = 0; j < commands.length; j++) {
						// This is a substring match, so a plural word still contains its singular
						// type. A type later in the array overrides an earlier match.
						if (commands[j].toLowerCase().contains(placeTypes[i].toLowerCase()))
							foundPlaceType = placeTypes[i];
					}
				}
			}
		} catch (Exception ex) {
			
		}
		
		if (foundPlaceType != "") {
			String[] res = new String[3];
			res[0] = "POI_SEARCH";
			// Falls back to 1000 when no radius was parsed or it parsed as 0.
			if (foundRadio > 0)
				res[1] = foundRadio + "";
			else
				res[1] = "1000";
			
			res[2] = foundPlaceType;
			return res;
		}
		else {
			
			List<PoiInformation> poiList = MainActivity.database.GetPoiList();
			
			try {
				if (text.contains("busca") || text.contains("búsca")) {
					
					
					// Only "buscar" is removed, so "busca" remains as a token.
					String cleanedText = text.replace("buscar", "");
					
					for (PoiInformation information: poiList) {
						String []textTokens = cleanedText.trim().toLowerCase().split(" ");
						int found = 0;
						
						for (String token:textTokens) {
							if (information.title.toLowerCase().contains(token)) {
								found++;
							}
						}
						
						// A POI matches when more than one token occurs in its title, for example
						// "museo" and "arte" in a title holding both. The first such POI in list
						// order wins.
						if (found > 1) {
							String[] res = new String[3];
							res[0] = "POI";
							res[1] = information.id;
							res[2] = "";
							Log.e("Found", information.id + " " + information.title + " " + cleanedText);
							return res;
						}
					}
				}
			} catch (Exception ex) {
				return null;
			}
		}
		
		return null;
		
	}
	
	private String[] FindRouteCommand(String text) {
		List<PoiInformation> poiList = MainActivity.database.GetPoiList();
		
		try {
			
			// This is a substring test, so words merely containing "ir" enter too; the cleaning
			// below removes only standalone "ir a" and "ir".
			if (text.contains("ir")) {
				
				// Only the words "ir a" and "ir" go, not the letters inside other words
				String cleanedText = text.replaceAll("(?<!\\S)ir a(?!\\S)", "").replaceAll("(?<!\\S)ir(?!\\S)", "");
				
				for (PoiInformation information: poiList) {
					String []textTokens = cleanedText.trim().toLowerCase().split(" ");
					int found = 0;
					
					for (String token:textTokens) {
						if (information.title.toLowerCase().contains(token)) {
							found++;
						}
					}
					
					// Same rule as the search path: at least two tokens in the title, and the
					// first POI found wins.
					if (found > 1) {
						String[] res = new String[3];
						res[0] = "ROUTE";
						res[1] = information.id;
						res[2] = "";
						Log.e("Found", information.id + " " + information.title + " " + cleanedText);
						return res;
					}
				}
			}
		} catch (Exception ex) {
			return null;
		}
		
		return null;
	} 
}
