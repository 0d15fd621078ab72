/*
 * Shows one of three panels held in a single settings layout, picked by the fragment's "action"
 * argument: a language list, a "join" text and an "about" text. Each show method makes its own
 * panel visible and hides the other two. A tap on the language list stores the chosen language in
 * private preferences. When the choice differs from the stored one, it also switches the app
 * locale and restarts MainActivity. The show methods rely on the root view that onCreateView
 * stores, so they must not run before it.
 */
package com.dalsavo.bilbaoinmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class SettingsFragment extends Fragment {
    /**
     * Fetched both in onCreateView, for the click listener, and in
     * showLanguageConfigurationLayout, for the adapter; both lookups find the same list in the
     * inflated root.
     */
    private ListView languageListView;
    private ArrayAdapter<String> listAdapter;
    /**
     * Root of the inflated settings layout, set in onCreateView; every show method looks up its
     * views through it.
     */
    private View       view;
    /**
     * Scratch reference reused for each panel lookup; after any show method it points at the about
     * panel.
     */
    RelativeLayout     layout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final String action = getArguments().getString("action");
        view                = inflater.inflate(R.layout.settings, container, false);
        Log.e("Error", action);
        // The list's clicks are captured whichever panel opens first: the menu can switch to it later.
        {
            // Initialize languageListView
            languageListView = (ListView) view.findViewById(R.id.languageListView);
            // Capture list item clicks
            languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentAdapter, View view,
                                        int position, long id) {
                    // The stored value is the English name of the language, not a locale code.
                    SharedPreferences settings = getActivity().getSharedPreferences("BilbaoInMobilePreferences", Context.MODE_PRIVATE);
                    String pLanguage           = settings.getString("language", null);
                    SharedPreferences.Editor editor = settings.edit();
                    // List positions map to languages here, so row 0 of the language array must be
                    // Spanish and row 1 English. Any further row counts as English. Example: the
                    // stored value is "English" and row 1 is tapped, so nothing is written and no
                    // restart happens.
                    switch (position) {
                        case 0:
                            if (pLanguage == null) {
                                editor.putString("language", "Spanish");
                                updateLanguage(0);
                            } else if (!pLanguage.equals("Spanish")) {
                                editor.putString("language", "Spanish");
                                updateLanguage(0);
                            }

                            break;
                        case 1:
                            if (pLanguage == null) {
                                editor.putString("language", "English");
                                updateLanguage(1);
                            } else if (!pLanguage.equals("English")) {
                                editor.putString("language", "English");
                                updateLanguage(1);
                            }

                            break;
                        default:
                            if (pLanguage == null) {
                                editor.putString("language", "English");
                                updateLanguage(1);
                            } else if (!pLanguage.equals("English")) {
                                editor.putString("language", "English");
                                updateLanguage(1);
                            }

                            break;
                    }

                    // Runs even when nothing was put, and only after updateLanguage has already
                    // finished the activity and started its replacement.
                    editor.commit();
                }});
        }
        // Any action other than "language" or "join" falls through to the about panel.
        if(action.equals("language")) {
            showLanguageConfigurationLayout();
        }else if(action.equals("join")){
            showJoinLayout();
        }else{
            showCBTLayout();
        }

        return view;
    }

    public void showLanguageConfigurationLayout() {
        layout = (RelativeLayout) view.findViewById(R.id.languageConfigurationLayout);
        // INVISIBLE rather than GONE, so the hidden panels still take their space in the
        // RelativeLayout.
        layout.setVisibility(View.VISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.joinLayout);
        layout.setVisibility(View.INVISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.aboutCBTLayout);
        layout.setVisibility(View.INVISIBLE);
        // Initialize languageListView
        languageListView = (ListView) view.findViewById(R.id.languageListView);
        String[] languagesArray = getActivity().getResources().getStringArray(R.array.list_languages);
        // Each string in the array becomes one row built from the language_configuration_item
        // layout; the adapter is attached only here.
        listAdapter             = new ArrayAdapter<String>(getActivity(), R.layout.language_configuration_item, languagesArray);
        languageListView.setAdapter(listAdapter);
    }

    public void showJoinLayout(){
        // The font is loaded from assets again on every call and applied to the title and to each
        // text view below.
        final Typeface  tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
        ((TextView) view.findViewById(R.id.title_join_movein)).setTypeface(tf);
        // String.format with no arguments still parses the resource as a format string, so a
        // literal percent sign in it must be written as %%.
        String text = String.format(getString(R.string.text_join_movein));
        ((TextView) view.findViewById(R.id.text_join_movein)).setText(Html.fromHtml(text));
        ((TextView) view.findViewById(R.id.text_join_movein)).setTypeface(tf);
        // Html.fromHtml renders the markup in each string resource, so tags such as bold or links
        // show as styled text.
        text        = String.format(getString(R.string.web_movein));
        ((TextView) view.findViewById(R.id.web_movein)).setText(Html.fromHtml(text));
        ((TextView) view.findViewById(R.id.web_movein)).setTypeface(tf);
        text        = String.format(getString(R.string.text_join_movein2));
        ((TextView) view.findViewById(R.id.text_join_movein2)).setText(Html.fromHtml(text));
        ((TextView) view.findViewById(R.id.text_join_movein2)).setTypeface(tf);
        // Panels are switched only after their texts are filled in.
        layout = (RelativeLayout) view.findViewById(R.id.languageConfigurationLayout);
        layout.setVisibility(View.INVISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.joinLayout);
        layout.setVisibility(View.VISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.aboutCBTLayout);
        layout.setVisibility(View.INVISIBLE);
    }

    public void showCBTLayout(){
        final Typeface  tf = Typeface.createFromAsset(view.getContext().getAssets(), "Abel-Regular.ttf");
        ((TextView) view.findViewById(R.id.title_about_cbt)).setTypeface(tf);
        String text = String.format(getString(R.string.text_about_cbt));
        ((TextView) view.findViewById(R.id.text_about_cbt)).setText(Html.fromHtml(text));
        ((TextView) view.findViewById(R.id.text_about_cbt)).setTypeface(tf);
        text        = String.format(getString(R.string.web_cbt));
        ((TextView) view.findViewById(R.id.web_cbt)).setText(Html.fromHtml(text));
        ((TextView) view.findViewById(R.id.web_cbt)).setTypeface(tf);
        layout = (RelativeLayout) view.findViewById(R.id.languageConfigurationLayout);
        layout.setVisibility(View.INVISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.joinLayout);
        layout.setVisibility(View.INVISIBLE);
        layout = (RelativeLayout) view.findViewById(R.id.aboutCBTLayout);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Index 0 selects Spanish (es_ES) and every other value selects English.
     */
    public void updateLanguage(int language) {
        // Update languages on Android
        Configuration config = new Configuration(getResources().getConfiguration());
        // Built before finish so the intent still has a live activity to reference.
        Intent intent        = new Intent(getActivity(), MainActivity.class);

        switch (language) {
            case 0:
                config.locale = new Locale("es", "ES");
                break;

            // Same result as the default branch; both give plain English with no country.
            case 1:
                config.locale = Locale.ENGLISH;
                break;

            default:
                config.locale = Locale.ENGLISH;
                break;
        }

        // Also changes the JVM default locale, which affects later formatting that does not take
        // an explicit locale.
        Locale.setDefault(config.locale);
        getActivity().getBaseContext().getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        // Restart the main activity so the new language is applied
        getActivity().finish();
        // Uses the fragment's host activity to start the new MainActivity, whose layouts load
        // strings in the new locale.
        startActivity(intent);
    }
}
