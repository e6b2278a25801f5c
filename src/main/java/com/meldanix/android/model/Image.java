/*
 * Holds an image's id, its QarCodeId and three URL sizes, converting between JSON (populateImage
 * and populatedJSONFromImage, which use the same five keys) and a "|"-delimited string
 * (ImplodeImage and ExplodeImage, which share one field order).
 */
package com.meldanix.android.model;

import org.json.JSONObject;

public class Image extends Model {

	// Constants
	private static final String KEY_ID = "Id";
	private static final String KEY_QARCODEID = "QarCodeId";
	private static final String KEY_THUMBURL = "UrlThumb";
	private static final String KEY_NORMALURL = "UrlNormal";
	private static final String KEY_SUPERURL = "UrlSuper";
	
	/**
	 * Separates the five fields; the regex form escapes the pipe for String.split.
	 */
	private static final String PRIMARY_DELIMITER = "|";
	private static final String PRIMARY_DELIMITER_REGEX = "\\|";
	
	// Instance variables
	protected int id;
	protected int qarCodeId;
	protected String thumbURL;
	protected String normalURL;
	protected String superURL;
	
	// Getters
	public int getId() { return id; }
	public int getQarCodeId() { return qarCodeId; }
	public String getThumbURL() { return thumbURL; }
	public String getNormalURL() { return normalURL; }
	public String getSuperURL() { return superURL; }
	
	
	// JSON
	public void populateImage(JSONObject data) {
		this.id = this.populatedIntFromJSON(data, Image.KEY_ID, 0);
		this.qarCodeId = this.populatedIntFromJSON(data, Image.KEY_QARCODEID, 0);
		this.thumbURL = this.populatedStringFromJSON(data, Image.KEY_THUMBURL, "");
		this.normalURL = this.populatedStringFromJSON(data, Image.KEY_NORMALURL, "");
		this.superURL = this.populatedStringFromJSON(data, Image.KEY_SUPERURL, "");
	}
	
	public JSONObject populatedJSONFromImage() {
		JSONObject image = new JSONObject();
		
		this.populateJSONWithInt(image, Image.KEY_ID, this.id);
		this.populateJSONWithInt(image, Image.KEY_QARCODEID, this.qarCodeId);
		this.populateJSONWithString(image, Image.KEY_THUMBURL, this.thumbURL);
		this.populateJSONWithString(image, Image.KEY_NORMALURL, this.normalURL);
		this.populateJSONWithString(image, Image.KEY_SUPERURL, this.superURL);
	
		
		return image;
	}
	
	//Implosion
	public static String ImplodeImage(Image image) {
		// The order id, qarCodeId, thumb, normal, super matches indices 0 to 4 in ExplodeImage;
		// both must change together.
		String implodedString = ""+Model.safeImplodeInt(image.id) +
				Image.PRIMARY_DELIMITER+Model.safeImplodeInt(image.qarCodeId) +
				Image.PRIMARY_DELIMITER+Model.safeImplodeString(image.thumbURL) +
				Image.PRIMARY_DELIMITER+Model.safeImplodeString(image.normalURL) +
				Image.PRIMARY_DELIMITER+Model.safeImplodeString(image.superURL);
		
		return implodedString;
	}
	
	
	// Explosion
	public static void ExplodeImage(Image image, String data) {
		// Writes into the given image; data must split into at least five pieces, as indices 0 to
		// 4 are read without a check.
		String[] explodedArray = data.split(Image.PRIMARY_DELIMITER_REGEX);
		
		image.id = Model.safeExplodeInt(explodedArray[0]);
		image.qarCodeId = Model.safeExplodeInt(explodedArray[1]);
		image.thumbURL = Model.safeExplodeString(explodedArray[2]);
		image.normalURL = Model.safeExplodeString(explodedArray[3]);
		image.superURL = Model.safeExplodeString(explodedArray[4]);
	}
}
