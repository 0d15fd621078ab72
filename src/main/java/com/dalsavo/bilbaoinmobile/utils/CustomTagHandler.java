package com.dalsavo.bilbaoinmobile.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Handles the list tags that Html.fromHtml skips: lists start on a new line and each item gets
 * a bullet on its own line.
 */
public class CustomTagHandler implements Html.TagHandler {
	
	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
			newLine(output);
		} else if (tag.equalsIgnoreCase("li")) {
			newLine(output);
			if (opening)
				output.append("\u2022 ");
		}
	}
	
	private void newLine(Editable output) {
		if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
			output.append("\n");
	}
}
