/*
 * Builds the region picker from string resources. Each "name,English name,code" entry becomes a
 * CityModel, and the list is sorted by English name and shown as "name +code" rows. A tapped row's
 * model is returned to the caller as the "result" extra with RESULT_OK before the screen closes.
 * The toolbar arrow closes the screen without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.eltetor.list.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnetec.chinatimer.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Region picker: each item of R.array.city_list_regions is "Chinese name,English name,calling code".
 */
public class CityList extends Activity {
	private Toolbar mToolbar;
	private ListView lvCity;
	private List<CityModel> mCityList = new ArrayList<CityModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.toolbar_back));
		lvCity = (ListView) findViewById(R.id.lvCity);
		// The resource language string is handed to every CityModel; getValidRegionName is what
		// turns the two stored names into the shown label.
		String language = getResources().getString(R.string.language);
		for (String item : getResources().getStringArray(R.array.city_list_regions)) {
			// An entry with fewer than three comma-separated fields throws
			// ArrayIndexOutOfBoundsException.
			String[] fields = item.split(",");
			CityModel city = new CityModel(language);
			city.setRegionName(fields[0]);
			city.setRegionEnglishName(fields[1]);
			city.setRegionCode(fields[2]);
			mCityList.add(city);
		}
		// Sorting happens before the labels are built, so adapter position i and mCityList.get(i)
		// always refer to the same region, which the click handler relies on.
		Collections.sort(mCityList, new Comparator<CityModel>() {

			@Override
			public int compare(CityModel a, CityModel b) {
				return a.getRegionEnglishName().compareTo(b.getRegionEnglishName());
			}
		});
		List<String> labels = new ArrayList<String>();
		for (CityModel city : mCityList) {
			labels.add(city.getValidRegionName() + " +" + city.getRegionCode());
		}
		lvCity.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The whole CityModel travels in the intent, so putExtra resolves it through one
				// of its Serializable or Parcelable overloads.
				intent.putExtra("result", mCityList.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
