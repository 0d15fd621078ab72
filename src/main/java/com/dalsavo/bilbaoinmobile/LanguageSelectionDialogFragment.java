/*
 * Shows a language list and, when the picked language differs from the stored "language"
 * preference, stores it, switches the app locale and restarts MainActivity; picking the language
 * already stored changes nothing. Index 0 is Spanish, 1 English, and any other index is treated as
 * English.
 */
package com.dalsavo.bilbaoinmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Locale;

/**
 * Class used to handle the dialog when changing the language
 */
public class LanguageSelectionDialogFragment extends DialogFragment {
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.choose_language)
        .setItems(R.array.list_languages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				System.out.println("Item seleccionado: "+which);
				SharedPreferences settings = getActivity().getSharedPreferences("BilbaoInMobilePreferences", Context.MODE_PRIVATE);
				String lang=settings.getString("language", null);
				SharedPreferences.Editor editor = settings.edit();
				// A null preference counts as different, so the first choice always applies; for
				// example, picking index 0 with "English" stored writes "Spanish" and calls
				// updateLanguage(0).
				switch (which) {
				case 0:
					if(lang==null){
						editor.putString("language", "Spanish");
						updateLanguage(0);
					}else if(!lang.equals("Spanish")){
						editor.putString("language", "Spanish");
						updateLanguage(0);
					}
					break;
				case 1:
					if(lang==null){
						editor.putString("language", "English");
						updateLanguage(1);
					}else if(!lang.equals("English")){
						editor.putString("language", "English");
						updateLanguage(1);
					}
					break;
				default:
					if(lang==null){
						editor.putString("language", "English");
						updateLanguage(1);
					}else if(!lang.equals("English")){
						editor.putString("language", "English");
						updateLanguage(1);
					}
					break;
				}
				// The write is committed after updateLanguage has asked for the restart, still
				// within this same click.
				editor.commit();
            }
        });
        return builder.create();
    }
	
	/**
	 * Method that updates the application language
	 * @param language language to be set (0 Spanish, 1 English)
	 */
	public void updateLanguage(int language){
		// Works on a copy so the current Configuration object is not changed in place.
		Configuration config = new Configuration(getResources().getConfiguration());
		Intent refresh = new Intent(getActivity(), MainActivity.class);
		switch (language) {
		case 0:
			config.locale = new Locale("es","ES");
			break;
		case 1:
			config.locale = Locale.ENGLISH;
			break;
		default:
			config.locale = Locale.ENGLISH;
			break;
		}
		// Setting the default Locale as well makes code that uses Locale.getDefault follow the
		// choice, not only resource lookup.
		Locale.setDefault(config.locale);
		getActivity().getBaseContext().getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		// Restart the main activity so the new language is applied
		getActivity().finish();
		// Finishing first and starting a fresh MainActivity rebuilds its views with the updated
		// resources.
		startActivity(refresh);
	}
	
}
