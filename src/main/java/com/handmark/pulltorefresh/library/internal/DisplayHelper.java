/*
 * Lazily builds one shared helper tied to the application context and converts dp values to pixels
 * with the display density, rounding to the nearest pixel.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;

public class DisplayHelper
{

	private static DisplayHelper instance;
	private Context appContext;

	public static DisplayHelper getInstance(Context context)
	{
		if (instance == null)
			instance = new DisplayHelper(context);

		return instance;
	}

	private DisplayHelper(Context context)
	{
		// Keeps the application context rather than the passed one, so the shared instance does
		// not hold on to an Activity.
		appContext = context.getApplicationContext();
	}

	public int dpToPx(int dp)
	{
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 3 dp at
		// density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5.
		return (int)(dp * getDensity(appContext) + 0.5);
	}

	public float getDensity(Context ct)
	{
		return ct.getResources().getDisplayMetrics().density;
	}

}
