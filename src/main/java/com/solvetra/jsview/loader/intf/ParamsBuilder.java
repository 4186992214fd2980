/*
 * Turns a varargs call into a positional Bundle. For example, build(5, "a", null) gives "0" as int
 * 5, "1" as string "a" and "2" as a null string.
 */
package com.solvetra.jsview.loader.intf;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Packs call arguments into a Bundle under the keys "0", "1", ... in order, each by its type.
 */
public final class ParamsBuilder {
	private ParamsBuilder() {
	}

	/**
	 * The ArrayList branch casts without checking its element type, which is what this suppression
	 * is for.
	 */
	@SuppressWarnings("unchecked")
	public static Bundle build(Object... args) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < args.length; i++) {
			String key = Integer.toString(i);
			Object arg = args[i];
			if (arg instanceof Integer) {
				bundle.putInt(key, (Integer) arg);
			} else if (arg instanceof Long) {
				bundle.putLong(key, (Long) arg);
			} else if (arg instanceof Float) {
				bundle.putFloat(key, (Float) arg);
			} else if (arg instanceof Boolean) {
				bundle.putBoolean(key, (Boolean) arg);
			} else if (arg instanceof Bundle) {
				bundle.putBundle(key, (Bundle) arg);
			} else if (arg instanceof ArrayList) {
				bundle.putParcelableArrayList(key, (ArrayList<? extends Parcelable>) arg);
			} else {
				// Every other type, such as Double or String, falls through to its toString form,
				// and null stays a null string.
				bundle.putString(key, arg == null ? null : arg.toString());
			}
		}
		return bundle;
	}
}
