/*
 * Holds resource tables for three themes. It reads and writes the chosen theme index through
 * SharedPreManager under the name "Android.ByodClient" and the key THEME_KEY. Callers use that
 * index to pick matching entries from the arrays.
 */
package com.android.byodclient.entry;

import android.content.Context;
import android.graphics.Color;

import com.android.byodclient.R;
import com.android.byodclient.util.SharedPreManager;

public class Theme {

	public static final String THEME_KEY = "ChangeThemeActivityThemeKey";
	public static int[] picIds = { R.drawable.theme_thumbnail_0,
			R.drawable.theme_thumbnail_1, R.drawable.theme_thumbnail_2 };
	public static int[] fullBackground = { R.drawable.theme_full_back_0,
			R.drawable.theme_full_back_1, R.drawable.theme_full_back_2 };
	public static int[] textColor = { R.color.theme_app_name_text_color_0,
			R.color.theme_app_name_text_color_1,
			R.color.theme_app_name_text_color_2 };
	/**
	 * Unlike the other slots, which hold resource ids, the third slot is a literal Color.rgb
	 * value. Code that reads an entry must know which kind it gets.
	 */
	public static int[] footBackground = { R.color.theme_foot_back_0,
			R.drawable.theme_foot_back_1, Color.rgb(80, 48, 24) };
	/**
	 * Nine entries, three per theme in theme, settings, quit order. Theme n's icons therefore sit
	 * at 3n, 3n+1 and 3n+2; for theme 1 that is indexes 3, 4 and 5.
	 */
	public static int[] drawableIconRes = { R.drawable.theme_icon_0_theme,
			R.drawable.theme_icon_0_settings, R.drawable.theme_icon_0_quit,
			R.drawable.theme_icon_1_theme, R.drawable.theme_icon_1_settings,
			R.drawable.theme_icon_1_quit, R.drawable.theme_icon_2_theme,
			R.drawable.theme_icon_2_settings, R.drawable.theme_icon_2_quit, };
	public static int[] titleColor = { R.color.theme_title_color_0,
			R.color.theme_title_color_1, R.color.theme_title_color_2, };

	/**
	 * Returns 0 when nothing has been stored yet. Otherwise it returns the stored int as is, while
	 * the arrays accept indexes 0 to 2, or 0 to 8 for drawableIconRes.
	 */
	public static int getTheme(Context context) {
		return SharedPreManager.getIntValue(context, "Android.ByodClient",
				THEME_KEY, 0);
	}

	public static void setTheme(Context context, int theme) {
		SharedPreManager.setIntValue(context, "Android.ByodClient", THEME_KEY,
				theme);
	}

}
