package android.support.multidex;

import android.content.Context;

/**
 * Replacement for the Android support library's MultiDex (no registry here serves it). From API
 * 21 the VM loads every dex file itself, so installing has nothing left to do.
 */
public final class MultiDex {

	/**
	 * This stub does nothing at any API level, unlike the support library, which loads the extra
	 * dex files below API 21.
	 */
	public static void install(Context context) {
	}
}
