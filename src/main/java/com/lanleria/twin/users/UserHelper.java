/*
 * Static helpers that turn a user DTO or Sex value into display text, falling back to resource
 * strings when a value is missing.
 */
package com.lanleria.twin.users;

import android.content.Context;

import com.lanleria.sociallib.R;
import com.lanleria.twin.api.Sex;
import com.lanleria.twin.api.dto.UserShortInformationDto;

import java.util.Locale;

public class UserHelper {
	public static String getUserName(Context context, UserShortInformationDto user) {
		String userName;
		// A null user, a null name or a blank name all fall back to the resource label; otherwise
		// the name is returned untrimmed.
		if (user == null || user.getUserName() == null || user.getUserName().trim().equals("")) {
			userName = context.getResources().getString(R.string.undefinedUserName);
		} else
			userName = user.getUserName();
		return userName;
	}
	
	public static String getUserDetails(Context context, UserShortInformationDto user) {
		return getUserDetails(context, user, ", ");
	}
	
	/**
	 * Unlike getUserName, user must not be null. With city "paris" and code "FR" under an English
	 * default locale, the text starts "Paris,France" plus the delimiter, with no space after that
	 * first comma. Each part, including the last, ends with the delimiter. A null city leaves just
	 * ",France".
	 */
	public static String getUserDetails(Context context, UserShortInformationDto user, String delimeter) {
		StringBuffer str = new StringBuffer();
		if (user.getCountryCode() != null) {
			// The country name is shown in the device's default language, not the user's.
			Locale l = new Locale(Locale.getDefault().getLanguage(), user.getCountryCode());
			str.append(capitaliseFirstLetter(user.getCity())).append(",").append(l.getDisplayCountry());
			str.append(delimeter);
		}
		str.append(context.getResources().getString(R.string.detailSexTitle));
		str.append(": ");
		str.append(getSexLabel(context, user.getSex()));
		str.append(delimeter);
		str.append(context.getResources().getString(R.string.detailAgeTitle));
		str.append(": ");
		str.append(user.getAge());
		str.append(delimeter);

		return str.toString();
	}
	
	/**
	 * Only the first character is upper-cased, so "new york" becomes "New york"; null or empty
	 * input gives "".
	 */
	public static String capitaliseFirstLetter(String str) {
		String s;
		if (str != null && str.length() > 0) {
			char stringArray[] = str.toCharArray();
			stringArray[0] = Character.toUpperCase(stringArray[0]);
			s = new String(stringArray);
		} else {
			s = "";
		}
		return s;
	}
	
	public static String getSexLabel(Context context, Sex sex) {
		String label;
		if (sex == null) {
			label = context.getResources().getString(R.string.undefinedSex); 
		} else {
			switch (sex) {
			case MALE:
				label = context.getResources().getString(R.string.sexMale);
				break;
			case FEMALE:
				label = context.getResources().getString(R.string.sexFemale);
				break;
			// Any Sex value other than MALE or FEMALE yields a null label rather than the
			// undefined one.
			default:
				label = null;
				break;
			}
		}
		return label;
	}
}
