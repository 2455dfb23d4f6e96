/*
 * A spinner listing sex labels in one of two modes. Without a view tag it shows three items: any,
 * female, male. With a tag it shows only female and male. getSelectedSex and setSelectionSex both
 * work in three-item numbering (0 any, 1 female, 2 male), shifting by one when the "any" item is
 * absent.
 */
package com.lanleria.twin.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.lanleria.sociallib.R;
import com.lanleria.twin.api.Sex;

public class SexSpinner extends IcsSpinner {
	private ArrayAdapter<String> sexAdapter;

	public SexSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SexSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// a tag on the view drops the "any" item from the list
		String [] sexVector = getTag() == null ? getSexVector(context) : getSexVectorNotAllowEmptyItem(context);
		sexAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,sexVector);
		sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.setAdapter(sexAdapter);
		this.setPromptId(R.string.sexTitle);
	}

	public static String[] getSexVector(Context context) {
		return new String [] {
				context.getResources().getString(R.string.sexAny),
				context.getResources().getString(R.string.sexFemale),
				context.getResources().getString(R.string.sexMale)
		};
	}

	/**
	 * Same order as the three-item list but with an "undefined" label at index 0; init never uses
	 * it.
	 */
	public static String[] getSexVectorForEdit(Context context) {
		return new String [] {
				context.getResources().getString(R.string.sexUndefined),
				context.getResources().getString(R.string.sexFemale),
				context.getResources().getString(R.string.sexMale)
		};
	}

	public static String[] getSexVectorNotAllowEmptyItem(Context context) {
		return new String [] {
				context.getResources().getString(R.string.sexFemale),
				context.getResources().getString(R.string.sexMale)
		};
	}


	/**
	 * In the two-item list, position 0 becomes index 1, which is FEMALE. In the three-item list,
	 * position 0 stays 0 and yields null. No selection (position -1) in the two-item list also
	 * yields null.
	 */
	public Sex getSelectedSex() {
		Sex sex = null;
		int index = getSelectedItemPosition ();
		if (!isAllowEmptyItem())
			index++;
		switch (index) {
		case 1:
			sex = Sex.FEMALE;
			break;
		case 2:
			sex = Sex.MALE;
			break;
		}		
		return sex;
	}

	/**
	 * The mode is inferred from the item count alone; an adapter with exactly two items is taken
	 * to mean no "any" item.
	 */
	private boolean isAllowEmptyItem() {
		return sexAdapter.getCount() != 2;
	}

	/**
	 * Takes a three-item index. In two-item mode MALE (2) selects position 1, and index 0 would
	 * request position -1.
	 */
	public void setSelectionSex(int position) {
		setSelection(isAllowEmptyItem() ? position : position-1);
	}
}
