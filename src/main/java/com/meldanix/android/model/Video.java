/*
 * Holds a video's id, QAR code id and URL and converts them to and from two forms. The first is
 * JSON through Model's helpers, with defaults of 0 and "". The second is a pipe-delimited string
 * with the fields in the order id, qarCodeId, url.
 */
package com.meldanix.android.model;

import org.json.JSONObject;

public class Video extends Model {

	/**
	 * String.split takes a regex, where a bare pipe means alternation, so splitting needs the
	 * escaped form.
	 */
	private static final String PRIMARY_DELIMITER = "|", PRIMARY_DELIMITER_REGEX = "\\|";

	private static final String KEY_ID = "Id", KEY_QARCODEID = "QarCodeId", KEY_URL = "Url";

	protected int id, qarCodeId;

	protected String url;

	public int getId() {
		return id;
	}

	public int getQarCodeId() {
		return qarCodeId;
	}

	public String getURL() {
		return url;
	}

	public void populateVideo(JSONObject data) {
		this.id = populatedIntFromJSON(data, KEY_ID, 0);
		this.qarCodeId = populatedIntFromJSON(data, KEY_QARCODEID, 0);
		this.url = populatedStringFromJSON(data, KEY_URL, "");
	}

	public JSONObject populatedJSONFromVideo() {
		JSONObject video = new JSONObject();

		populateJSONWithInt(video, KEY_ID, this.id);
		populateJSONWithInt(video, KEY_QARCODEID, this.qarCodeId);
		populateJSONWithString(video, KEY_URL, this.url);

		return video;
	}

	public static String ImplodeVideo(Video video) {
		String implodedString = safeImplodeInt(video.id) + PRIMARY_DELIMITER + safeImplodeInt(video.qarCodeId)
				+ PRIMARY_DELIMITER + safeImplodeString(video.url);

		return implodedString;
	}

	/**
	 * The string must hold at least three fields in the order ImplodeVideo writes them. Otherwise
	 * indexing explodedArray throws an ArrayIndexOutOfBoundsException.
	 */
	public static void ExplodeVideo(Video video, String data) {
		String[] explodedArray = data.split(PRIMARY_DELIMITER_REGEX);

		video.id = safeExplodeInt(explodedArray[0]);
		video.qarCodeId = safeExplodeInt(explodedArray[1]);
		video.url = safeExplodeString(explodedArray[2]);
	}

}
