package com.jalvedex.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;
import java.util.TreeMap;

/**
 * Lets the user pick a country for a phone number. The result carries the index into countryNames
 * and countryCodes as "CountryIndex", and the "action" extra it was started with.
 */
public class CountryCodeActivity extends ListActivity {
  /** The countries by name, and their calling codes, e.g. "86" for China. */
  public static final String[] countryNames;
  public static final String[] countryCodes;

  static {
    PhoneNumberUtil phoneNumbers = PhoneNumberUtil.getInstance();
    TreeMap<String, String> codes = new TreeMap<String, String>();
    for (String region : phoneNumbers.getSupportedRegions())
      codes.put(new Locale("", region).getDisplayCountry(), String.valueOf(phoneNumbers.getCountryCodeForRegion(region)));
    countryNames = codes.keySet().toArray(new String[0]);
    countryCodes = codes.values().toArray(new String[0]);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String[] rows = new String[countryNames.length];
    for (int i = 0; i < rows.length; i++) rows[i] = countryNames[i] + " +" + countryCodes[i];
    setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
  }

  @Override
  protected void onListItemClick(ListView list, View view, int position, long id) {
    setResult(RESULT_OK, new Intent().putExtra("CountryIndex", position)
        .putExtra("action", getIntent().getStringExtra("action")));
    finish();
  }
}
