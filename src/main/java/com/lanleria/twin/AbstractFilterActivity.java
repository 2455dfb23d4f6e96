/*
 * Base screen for search filters: it builds the day, sex and age spinners from the subclass
 * layout, turns their selections into a SearchRequestDto and restores a saved one back into them.
 * onCreate must run first, since createSearchRequestDto and setFilter read the spinner fields it
 * sets. The days spinner exists only when the launching intent carries a non-blank days_count
 * extra; otherwise the field is null and both conversions skip it. Filters persist in default
 * shared preferences as strings, under a key made from CURRENT_FILTER plus a search key chosen by
 * the caller.
 */
package com.lanleria.twin;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.dto.SearchRequestDto;
import com.lanleria.twin.api.dto.SendNumberResultDto;
import com.lanleria.twin.api.dto.UserFullProfileDto;
import com.lanleria.twin.helpers.LocationHelper;
import com.lanleria.twin.ui.SexSpinner;

public abstract class AbstractFilterActivity extends BaseActivity {
	/**
	 * Days spinner position that means a nearby search rather than a same-number day count.
	 */
	protected static final int SEARCH_NEARBY = 0;
	protected SexSpinner sexSpinner;
	protected IcsSpinner fromAgeSpinner;
	protected IcsSpinner toAgeSpinner;
	protected IcsSpinner daysSpinner;

	/**
	 * Age offset shared by the age spinners: position p (from 1) stands for age p + minAge, so the
	 * first real age offered is 20.
	 */
	final int minAge = 19;
	protected int daysCount = 1;
	private static final String CURRENT_FILTER = "currentFilter";

	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The subclass layout must provide the views looked up below; the spinners and search
		// button are used without null checks.
		setContentView(getLayoutId());

		SendNumberResultDto result = getSendNumberResultDto();

		String sDaysCount = null;
		if (getIntent().getExtras() != null) {
			sDaysCount = getIntent().getExtras().getString("days_count");
		}
		//may be is null - it's ok
		if ((sDaysCount == null) || (sDaysCount.trim().equals(""))) {
			// The view is hidden and the field cleared, so later code treats a null daysSpinner as
			// having no day filter.
			daysSpinner = (IcsSpinner) findViewById(R.id.daysCountSpinner);
			daysSpinner.setVisibility(View.GONE);
			daysSpinner = null;
		} else {
			// A non-numeric extra is ignored and daysCount keeps its default of 1, which still
			// selects the first day item.
			try
			{
				daysCount = Integer.parseInt(sDaysCount);
			} catch (Throwable e) {}

			daysSpinner = (IcsSpinner) findViewById(R.id.daysCountSpinner);
			
			String[] daysData;

			// Without a result the list has only the nearby item.
			if(result != null){
			daysData = new String[] {
					getString(R.string.menuSearchNearbyPeople),
					getString(R.string.sameNumberToday) + " " + result.getSameNumberTodayCount(),
					getString(R.string.sameNumberDay2) + " " + result.getSameNumber2DaysCount(),
					getString(R.string.sameNumberDay3) + " " + result.getSameNumber3DaysCount(),
					getString(R.string.sameNumberDay4) + " " + result.getSameNumber4DaysCount(),
					getString(R.string.sameNumberDay5) + " " + result.getSameNumber5DaysCount(),
					getString(R.string.sameNumberDay6) + " " + result.getSameNumber6DaysCount(),
					getString(R.string.sameNumberDay7) + " " + result.getSameNumber7DaysCount(),
			};
			}else{
				daysData = new String[] {getString(R.string.menuSearchNearbyPeople)};
			}
			ArrayAdapter<String> daysAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, daysData);
			daysAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			daysSpinner.setAdapter(daysAdapter);
			daysSpinner.setPromptId(R.string.daysCountTitle);
			// The extra is used directly as the position: 0 is the nearby search and 1 to 7 are
			// the day counts; a list of one item keeps the nearby search.
			daysSpinner.setSelection(Math.min(daysCount, daysData.length - 1));
		}

		sexSpinner = (SexSpinner) findViewById(R.id.sexSpinner);

		fromAgeSpinner = (IcsSpinner) findViewById(R.id.fromAgeSpinner);
		int maxAge = 81;
		// Holds 63 entries: index 0 is the any-age label and indices 1 to 62 hold ages 20 to 81,
		// so index 1 is age 20.
		String[] ageData = new String[1 + (maxAge - minAge)];
		ageData[0] = getString(R.string.anyAge);
		for (int i = minAge + 1; i <= maxAge; i++) {
			ageData[i - minAge] = "" + i;
		}
		ArrayAdapter<String> fromAgeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ageData);
		fromAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromAgeSpinner.setAdapter(fromAgeAdapter);
		fromAgeSpinner.setPromptId(R.string.daysCountTitle);


		toAgeSpinner = (IcsSpinner) findViewById(R.id.toAgeSpinner);

		// Both age spinners share one adapter, so they offer the same list and the same positions.
		toAgeSpinner.setAdapter(fromAgeAdapter);
		toAgeSpinner.setPromptId(R.string.daysCountTitle);

		Button findButton = (Button) findViewById(R.id.searchButton);
		// Tints the search button by multiplying its background with a fixed color.
		findButton.getBackground().setColorFilter(0xFF0266C8, PorterDuff.Mode.MULTIPLY);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single untitled icon item that shows or hides the filter panel.
		menu.add(null)
				.setIcon(R.drawable.ic_search_inverse)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						toggleFilter();
						return true;
					}
				})
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}


	protected void toggleFilter() {
		View filter = findViewById(R.id.filterLayout);
		if (filter != null) {
			// Only a fully visible panel is hidden; an invisible or gone panel becomes visible.
			if ((filter.getVisibility() != View.INVISIBLE) && (filter.getVisibility() != View.GONE)) {
				filter.setVisibility(View.GONE);
			} else {
				filter.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void hideFilter() {
		View filter = findViewById(R.id.filterLayout);
		if (filter != null) {
			filter.setVisibility(View.GONE);
		}
	}

	protected void showFilter() {
		View filter = findViewById(R.id.filterLayout);
		if (filter != null) {
			filter.setVisibility(View.VISIBLE);
		}
	}

	private int getAge(IcsSpinner ageSpinner) {
		int selectedAge = ageSpinner.getSelectedItemPosition();
		// Position 0 is the any-age item and maps to -1; otherwise position 1 gives 20 and
		// position 62 gives 81.
		if (selectedAge == 0) {
			return -1;
		} else {
			return selectedAge + minAge;
		}
	}

	protected SearchRequestDto createSearchRequestDto() {
		SearchRequestDto result = new SearchRequestDto();
		result.setSessionId(getSessionId());

		if (daysSpinner != null) {
			// The position itself is sent as the day count: 0 for nearby, 1 to 7 for the
			// same-number day items.
			result.setDaysCount(daysSpinner.getSelectedItemPosition());
		}
		result.setSex(sexSpinner.getSelectedSex());
		result.setFromAge(getAge(fromAgeSpinner));
		result.setToAge(getAge(toAgeSpinner));

		// -1 is sent for both coordinates when no location is available.
		double latitude = -1d;
		double longitude = -1d;

		Location location = LocationHelper.getLocation(this);
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}

		result.setLatitude(latitude);
		result.setLongitude(longitude);


		UserFullProfileDto userInformationDto = getUserInformationDto();
		// Without a loaded profile the user id is left unset.
		if (userInformationDto != null) {
			result.setUserId(userInformationDto.getId());
		}
		return result;
	}

	protected void setFilter(SearchRequestDto filter) {
		if (filter != null) {
			if (daysSpinner != null) {
				// Clamped to the last item, so a stored count of 5 against a one-item list selects
				// position 0.
				daysSpinner.setSelection(Math.min(filter.getDaysCount(), daysSpinner.getAdapter().getCount() - 1));
			}
			int sexValue = -1;
			if (filter.getSex() != null) {
				sexValue = filter.getSex().getIntValue();
			}
			// The sex spinner takes the int value plus one, so a null sex becomes 0 and a value of
			// 0 becomes 1.
			sexSpinner.setSelectionSex(sexValue + 1);
			// -1 means "any age", which is the first spinner item
			fromAgeSpinner.setSelection(filter.getFromAge() == -1 ? 0 : filter.getFromAge() - minAge);
			toAgeSpinner.setSelection(filter.getToAge() == -1 ? 0 : filter.getToAge() - minAge);
		}
	}

	protected SearchRequestDto getCurrentFilter(String searchKey) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when nothing was saved under this search key; that null is passed straight to
		// getStringAsObject.
		String currentFilterDto = sharedPreferences.getString(CURRENT_FILTER + searchKey, null);

		return getStringAsObject(currentFilterDto, SearchRequestDto.class);
	}

	protected void saveCurrentFilter(String searchKey, SearchRequestDto currentFilter) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// commit() writes synchronously, so the saved filter is stored by the time this returns.
		sharedPreferences.edit()
				.putString(CURRENT_FILTER + searchKey, getObjectAsString(currentFilter))
				.commit();
	}

	protected void showHelper() {
		// Both helper methods do nothing when the layout has no helperLayout view.
		View helperLayout = findViewById(R.id.helperLayout);
		if (helperLayout != null) {
			helperLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void hideHelper() {
		View helperLayout = findViewById(R.id.helperLayout);
		if (helperLayout != null) {
			helperLayout.setVisibility(View.GONE);
		}
	}


}
