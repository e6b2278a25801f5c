/*
 * Typed JSON reads return a caller-given default instead of throwing, and JSON writes print a
 * failing put's trace rather than pass it on. Subclasses fill their fields with the
 * populated...FromJSON methods and build JSON with the populateJSONWith... methods. The static
 * implode/explode pairs turn each field into text and back, and carry null and "" through the two
 * marker texts.
 */
package com.meldanix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models: typed reads from and writes to JSON, and the safe implode/explode pairs
 * that turn fields into delimited text and back. Imploded text is never empty (String.split would
 * drop a trailing empty field) and booleans stay "true"/"false".
 */
public abstract class Model {

	/**
	 * A real string that equals one of these markers does not come back as itself:
	 * safeImplodeString("{null}") stays "{null}", which then explodes to null.
	 */
	private static final String NULL_TEXT = "{null}";
	private static final String EMPTY_TEXT = "{empty}";

	// JSON reads: the default when the key is missing, null or of another type

	protected String populatedStringFromJSON(JSONObject json, String key, String defaultValue) {
		// A missing key or a JSON null returns the default before any get is tried; the catch
		// covers a value that can't be read as this type.
		if (!json.has(key) || json.isNull(key)) return defaultValue;
		try { return json.getString(key); } catch (JSONException e) { return defaultValue; }
	}

	protected int populatedIntFromJSON(JSONObject json, String key, int defaultValue) {
		if (!json.has(key) || json.isNull(key)) return defaultValue;
		try { return json.getInt(key); } catch (JSONException e) { return defaultValue; }
	}

	protected long populatedLongFromJSON(JSONObject json, String key, long defaultValue) {
		if (!json.has(key) || json.isNull(key)) return defaultValue;
		try { return json.getLong(key); } catch (JSONException e) { return defaultValue; }
	}

	protected boolean populatedBooleanFromJSON(JSONObject json, String key, boolean defaultValue) {
		if (!json.has(key) || json.isNull(key)) return defaultValue;
		try { return json.getBoolean(key); } catch (JSONException e) { return defaultValue; }
	}

	// JSON writes

	protected void populateJSONWithString(JSONObject json, String key, String value) { populateJSONWithObject(json, key, value); }

	protected void populateJSONWithInt(JSONObject json, String key, int value) { populateJSONWithObject(json, key, value); }

	protected void populateJSONWithLong(JSONObject json, String key, long value) { populateJSONWithObject(json, key, value); }

	protected void populateJSONWithBoolean(JSONObject json, String key, boolean value) { populateJSONWithObject(json, key, value); }

	/**
	 * The caller gets no signal that a put failed; only the printed trace shows it.
	 */
	protected void populateJSONWithObject(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Implode / explode

	public static String safeImplodeString(String value) {
		if (value == null) return NULL_TEXT;
		return value.equals("") ? EMPTY_TEXT : value;
	}

	public static String safeExplodeString(String value) {
		if (NULL_TEXT.equals(value)) return null;
		return EMPTY_TEXT.equals(value) ? "" : value;
	}

	public static String safeImplodeInt(int value) { return String.valueOf(value); }

	public static int safeExplodeInt(String value) {
		// Surrounding whitespace is trimmed first, so " 42 " gives 42, while text that is not a
		// number, such as "4x", gives 0. A null value throws NullPointerException from trim, which
		// this catch does not take.
		try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return 0; }
	}

	public static String safeImplodeLong(long value) { return String.valueOf(value); }

	public static long safeExplodeLong(String value) {
		try { return Long.parseLong(value.trim()); } catch (NumberFormatException e) { return 0L; }
	}

	public static String safeImplodeBoolean(boolean value) { return String.valueOf(value); }

	/**
	 * Boolean.valueOf ignores case and gives false for null or any text but "true": "TRUE" gives
	 * true, "yes" gives false.
	 */
	public static boolean safeExplodeBoolean(String value) { return Boolean.valueOf(value); }
}
