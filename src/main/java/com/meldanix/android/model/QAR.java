/*
 * Converts one vehicle listing between three forms: a JSON object, a pipe-delimited string and the
 * fields of a QAR. populateQAR reads JSON, with fallback values for missing keys.
 * populatedJSONFromQAR writes the JSON back, starting from the dealer's JSON so both key sets
 * share one object. ImplodeQAR and ExplodeQAR write and read the delimited string; they rely on
 * the same fixed field order, and a boolean flag adds or drops a leading block of five local-only
 * fields. The note-image helpers edit or serialise only the noteImages list, using the same inner
 * list format.
 */
package com.meldanix.android.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single listing: a Dealer, Image and Video arrays, several local-only fields (the
 * database flag, favorite, last viewed, note, note images), and many descriptive fields. Most
 * descriptive fields are kept as strings exactly as received, numbers and prices included.
 */
public class QAR extends Model {

	/* ************************************************************
	 * Keys
	 * ************************************************************/
	private static final String KEY_ID = "Id";
	/**
	 * Each key name is used both when reading in populateQAR and when writing in
	 * populatedJSONFromQAR, so renaming one changes both directions.
	 */
	private static final String KEY_ACCOUNTID = "AccountId";
	private static final String KEY_DEALERID = "DealerId";
	private static final String KEY_QARCODEID = "QarCodeId";
	private static final String KEY_SHAREURL = "ShareUrl";
	private static final String KEY_MAKE = "Make";
	private static final String KEY_MODEL = "Model";
	private static final String KEY_EXTERIOR = "Exterior";
	private static final String KEY_INTERIOR = "Interior";
	private static final String KEY_PRICE = "Price";
	private static final String KEY_PRICECASH = "CashSalesPrice";
	private static final String KEY_PRICEMSRP = "MsrpPrice";
	private static final String KEY_PRICEINTERNET = "InternetPrice";
	private static final String KEY_DESCRIPTION = "Description";
	private static final String KEY_SHORTDESCRIPTION = "ShortDescription";
	private static final String KEY_STYLE = "Style";
	private static final String KEY_SEATING = "MaxSeating";
	private static final String KEY_MILEAGE = "Mileage";
	private static final String KEY_CONDITION = "Condition";
	private static final String KEY_STOCKNUMBER = "StockNumber";
	private static final String KEY_YEAR = "Year";
	private static final String KEY_TYPE = "Type";
	private static final String KEY_MPGCITY = "CityMpg";
	private static final String KEY_MPGHIGHWAY = "HighwayMpg";
	private static final String KEY_QARCODEIMAGE = "QarCodeImage";
	private static final String KEY_SPLASHIMAGE = "SplashImage";
	private static final String KEY_LASTMODIFIED = "LastModifiedDate";
	private static final String KEY_LASTUPDATED = "LastUpdateBy";
	private static final String KEY_ACTIVE = "Active";
	private static final String KEY_DOORS = "Doors";
	private static final String KEY_MEMBERRATING = "MemberVehicleRating";
	private static final String KEY_USERRATING = "UserVehicleRating";
	private static final String KEY_RATING = "Rating";
	private static final String KEY_DRAG = "AerodynamicDrag";
	private static final String KEY_TURNINGCIRCLE = "TurningCircle";
	private static final String KEY_VEHICLETYPE = "VehicleType";
	private static final String KEY_BRAKING = "BrakingDistance";
	private static final String KEY_VIN = "Vin";
	private static final String KEY_GREENSCORE = "GreenScore";
	private static final String KEY_BODYTYPE = "BodyType";
	private static final String KEY_DRIVETYPE = "DriveType";
	private static final String KEY_TRIM = "Trim";
	private static final String KEY_TRANSMISSION = "Transmission";
	private static final String KEY_IMAGES = "Images";
	private static final String KEY_MODELNUMBER = "ModelNumber";
	private static final String KEY_WARRANTY = "Warranty";
	private static final String KEY_ENGINE = "Engine";
	private static final String KEY_CRHIGHS = "CRHighs";
	private static final String KEY_CRLOWS = "CRLows";
	private static final String KEY_CROVERALL = "CROverallScore";
	private static final String KEY_OVERALLSCORE = "OverallScore";
	private static final String KEY_ACCELERATION60 = "AccelerationTo60";
	private static final String KEY_ACCELERATION100 = "AccelerationTo100";
	private static final String KEY_VIDEOS = "Videos";
	private static final String KEY_FAVORITE = "Favorite";
	private static final String KEY_LASTVIEWED = "LastViewed";
	private static final String KEY_NOTE = "Note";
	private static final String KEY_NOTE_IMAGES = "NoteImages";
	private static final String KEY_URL_JDPOWERS = "JdPowersUrl";
	private static final String KEY_URL_CARFAX = "CarFaxUrl";
	private static final String KEY_URL_AUTOCHECK = "AutoCheckUrl";
	
	/* ************************************************************
	 * Delimiter(s)
	 * ************************************************************/
	private static final String PRIMARY_DELIMITER = "|||||";
	/**
	 * String.split takes a regular expression, and "|" there means alternation, so each pipe is
	 * escaped to match a literal run of five pipes.
	 */
	private static final String PRIMARY_DELIMITER_REGEX = "\\|\\|\\|\\|\\|";
	/**
	 * List entries inside one primary field are joined with four pipes. For example, images a and
	 * b become "a||||b". A primary split on five pipes does not match a run of four, so the list
	 * stays whole until its own split.
	 */
	private static final String SECONDARY_DELIMITER = "||||";
	private static final String SECONDARY_DELIMITER_REGEX = "\\|\\|\\|\\|";
	
	/* ************************************************************
	 * Attribute(s)
	 * ************************************************************/
	protected boolean activeInDB = false;
	protected boolean favorite = false;
	/**
	 * Null until populateQAR or ExplodeQAR runs or a setter is called. populatedJSONFromQAR and
	 * ImplodeQAR call getTime on it, so it must be set before either is used.
	 */
	protected Date lastViewed;
	protected String note;
	/**
	 * Note image identifiers in insertion order. The add and remove helpers replace the array each
	 * time instead of editing it in place.
	 */
	protected String[] noteImages;
	
	protected String jdpowersUrl;
	protected String carfaxUrl;
	protected String autocheckUrl;
	
    protected Dealer dealer;
    /**
     * Null until populated. populateQAR and ExplodeQAR always assign an array, which is empty when
     * there is nothing to read, because serialising iterates these arrays directly.
     */
    protected Image[] images = null;
    protected Video[] videos = null;
    protected boolean active;
    protected String lastModifiedDate;
    protected String lastUpdateBy; 
    protected String splashImage;
    protected String qarCodeImage;
    protected int id;
    protected int accountId;
    protected int dealerId;
    protected int qarCodeId;
    protected String shareURL;
    protected String make;
    protected String model;
    
    protected String year;
    protected String shortDescription;
    protected String description;
    protected String memberRating; 
    protected String userRating;
    protected String rating;
    protected String crHighs;
    
    protected String crLows;
    protected String crOverallScore;
    protected String overallScore;
    protected String accelerationTo60;
    protected String accelerationTo100;
    
    
    protected String aerodynamicDrag;
    protected String bodyType;
    protected String brakingDistance;
    protected String condition;
    protected String doors;
    
    protected String driveType;
    protected String engine;
    protected String exterior;
    protected String greenScore;
    protected String interior;
    
    protected String maxSeating;
    protected String mileage;
    protected String modelNumber;
    protected String mpgCity;
    protected String mpgHighway;
    
    protected String priceCash;
    protected String priceInternet;
    protected String priceMSRP;
    protected String price;
    protected String stockNumber;
    
    protected String style;
    protected String transmission;
    protected String trim;
    protected String turningCircle;
    protected String type;
    
    protected String vehicleType;
    protected String vin;
    protected String warranty;
    
	/* ************************************************************
	 * Getters / Setters
	 * ************************************************************/

	public boolean isActiveInDB(){
		return this.activeInDB;
	}
	
	public void setActiveInDB(boolean _activeInDB){
		this.activeInDB = _activeInDB;
	}
	
	public boolean isFavorite(){
		return this.favorite;
	}
	
	public void setFavorite(boolean _favorite){
		this.favorite = _favorite;
	}
	
	public Date getLastViewed(){
		return this.lastViewed;
	}
	
	/**
	 * Takes epoch milliseconds, the same value populatedJSONFromQAR and ImplodeQAR produce with
	 * getTime, so a stored timestamp can be restored directly.
	 */
	public void setLastViewed(long _time){
		this.lastViewed = new Date(_time);
	}
	
	/**
	 * Stamps the current wall-clock time. Unlike setLastViewed(long), it needs no argument from
	 * the caller.
	 */
	public void updateLastViewed(){
		this.lastViewed = new Date(System.currentTimeMillis());
	}
	
	public String getNote(){
		return this.note;
	}
	
	public void setNote(String _note){
		this.note = _note;
	}
	
	/**
	 * Returns the stored array itself, so a caller that changes its elements changes this object's
	 * list.
	 */
	public String[] getNoteImages(){
		return this.noteImages;
	}
	
	public void setNoteImages(String[] _noteImages){
		this.noteImages = _noteImages;
	}
	
	public String getJDPowersURL(){
		return this.jdpowersUrl;
	}
	
	public String getCarFaxURL(){
		return this.carfaxUrl;
	}
	
	public String getAutoCheckURL(){
		return this.autocheckUrl;
	}
	
	public Image[] getImages(){
		return this.images;
	}
	
	public Video[] getVideos(){
		return this.videos;
	}
	
	public Dealer getDealer(){
		return this.dealer;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public String getLastModifiedDate(){
		return lastModifiedDate;
	}
	
	public String getLastUpdateBy(){
		return lastUpdateBy;
	}
	
	public String getSplashImageURL(){
		return splashImage;
	}
	
	public String getQarCodeImageURL(){
		return qarCodeImage;
	}
	
	public int getId(){
		return id;
	}
	
	public int getAccountId(){
		return accountId;
	}
	
	public int getDealerId(){
		return dealerId;
	}
	
	public int getQarCodeId(){
		return qarCodeId;
	}
	
	public String getShareURL(){
		return shareURL;
	}
	
	public String getMake(){
		return make;
	}
	
	public String getModel(){
		return model;
	}
	
	public String getYear(){
		return year;
	}
	
	public String getShortDescription(){
		return shortDescription;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getMemberRating(){
		return memberRating;
	}
	
	public String getUserRating(){
		return userRating;
	}
	
	public String getRating(){
		return rating;
	}
	
	public String getCRHighs(){
		return crHighs;
	}
	
	public String getCRLows(){
		return crLows;
	}
	
	public String getCROverallScore(){
		return crOverallScore;
	}
	
	public String getOverallScore(){
		return overallScore;
	}
	
	public String getAccelerationTo100(){
		return accelerationTo100;
	}
	
	public String getAccelerationTo60(){
		return accelerationTo60;
	}
	
	public String getAerodynamicDrag(){
		return aerodynamicDrag;
	}
	
	public String getBodyType(){
		return bodyType;
	}
	
	public String getBrakingDistance(){
		return brakingDistance;
	}
	
	public String getCondition(){
		return condition;
	}
	
	public String getDoors(){
		return doors;
	}
	
	public String getDriveType(){
		return driveType;
	}
	
	public String getEngine(){
		return engine;
	}
	
	public String getExterior(){
		return exterior;
	}
	
	public String getGreenScore(){
		return greenScore;
	}
	
	public String getInterior(){
		return interior;
	}
	
	public String getSeating(){
		return maxSeating;
	}
	
	public String getMileage(){
		return mileage;
	}
	
	public String getModelNumber(){
		return modelNumber;
	}
	
	public String getMPGCity(){
		return mpgCity;
	}
	
	public String getMPGHighway(){
		return mpgHighway;
	}
	
	public String getPriceCash(){
		return priceCash;
	}
	
	public String getPriceInternet(){
		return priceInternet;
	}
	
	public String getPriceMSRP(){
		return priceMSRP;
	}
	
	public String getPrice(){
		return price;
	}
	
	public String getStockNumber(){
		return stockNumber;
	}
	
	public String getStyle(){
		return style;
	}
	
	public String getTransmission(){
		return transmission;
	}
	
	public String getTrim(){
		return trim;
	}
	
	public String getTurningCircle(){
		return turningCircle;
	}
	
	public String getType(){
		return type;
	}
	
	public String getVehicleType(){
		return vehicleType;
	}
	
	public String getVIN(){
		return vin;
	}
	
	public String getWarranty(){
		return warranty;
	}
	
	/* ************************************************************
	 * Helpers
	 * ************************************************************/
	
	public void populateQAR(JSONObject data){
		
        dealer = new Dealer();
        dealer.populateDealer(data);
        
        try{
	        // getJSONArray throws JSONException when the key is missing or holds no array, and the
	        // catch then leaves an empty array.
	        JSONArray jsonImages = data.getJSONArray(KEY_IMAGES);
	        
	        images = new Image[jsonImages.length()];
	        for(int i = 0, length = jsonImages.length(); i < length; i++){
	                
	            Image image = new Image();
	            // getJSONObject throws if an entry is not an object. The catch then replaces the
	            // whole array with an empty one, so images parsed before the bad entry are also
	            // lost. For example, if entry 2 of 3 is a string, images ends up with length 0,
	            // not 1.
	            image.populateImage(jsonImages.getJSONObject(i));
	                
	            images[i] = image;
	        }
        }catch(JSONException e){
        	images = new Image[0];
        	e.printStackTrace();
        }
        
        try{
	        JSONArray jsonVideos = data.getJSONArray(KEY_VIDEOS);
	        
	        // Same all-or-nothing rule as images: any JSONException inside the loop leaves videos
	        // empty.
	        videos = new Video[jsonVideos.length()];
	        for(int i = 0, length = jsonVideos.length(); i < length; i++){
	                
	            Video video = new Video();
	            video.populateVideo(jsonVideos.getJSONObject(i));
	                
	            videos[i] = video;
	        }
        }catch(JSONException e){
        	videos = new Video[0];
        	e.printStackTrace();
        }
        
        jdpowersUrl = this.populatedStringFromJSON(data, KEY_URL_JDPOWERS, "");
        carfaxUrl = this.populatedStringFromJSON(data, KEY_URL_CARFAX, "");
        autocheckUrl = this.populatedStringFromJSON(data, KEY_URL_AUTOCHECK, "");
        
        favorite = this.populatedBooleanFromJSON(data, KEY_FAVORITE, false);
        // A missing LastViewed key falls back to 0L, which gives a Date at the epoch rather than
        // null. That keeps later getTime calls working.
        lastViewed = new Date(this.populatedLongFromJSON(data, KEY_LASTVIEWED, 0L));
        note = this.populatedStringFromJSON(data, KEY_NOTE, "");
        
        try{
	        JSONArray jsonNoteImages = data.getJSONArray(KEY_NOTE_IMAGES);
	        
	        noteImages = new String[jsonNoteImages.length()];
	        for(int i = 0, length = jsonNoteImages.length(); i < length; i++){
	            // getString is used for each entry, so the list holds string identifiers, not
	            // nested objects.
	            noteImages[i] = jsonNoteImages.getString(i);
	        }
        }catch(JSONException e){
        	noteImages = new String[0];
        	e.printStackTrace();
        }
        
        
        // Missing keys take the fallback passed as the third argument. Ids fall back to 0, the
        // rating and score fields below to "0", and all other strings to "".
        active = this.populatedBooleanFromJSON(data, KEY_ACTIVE, false);
        lastModifiedDate = this.populatedStringFromJSON(data, KEY_LASTMODIFIED, "");
        lastUpdateBy = this.populatedStringFromJSON(data, KEY_LASTUPDATED, "");
        splashImage = this.populatedStringFromJSON(data, KEY_SPLASHIMAGE, "");
        qarCodeImage = this.populatedStringFromJSON(data, KEY_QARCODEIMAGE, "");
        id = this.populatedIntFromJSON(data, KEY_ID, 0);
        accountId = this.populatedIntFromJSON(data, KEY_ACCOUNTID, 0);
        dealerId = this.populatedIntFromJSON(data, KEY_DEALERID, 0);
        qarCodeId = this.populatedIntFromJSON(data, KEY_QARCODEID, 0);
        shareURL = this.populatedStringFromJSON(data, KEY_SHAREURL, "");
        make = this.populatedStringFromJSON(data, KEY_MAKE, "");
        model = this.populatedStringFromJSON(data, KEY_MODEL, "");
        year = this.populatedStringFromJSON(data, KEY_YEAR, "");
        shortDescription = this.populatedStringFromJSON(data, KEY_SHORTDESCRIPTION, "");
        description = this.populatedStringFromJSON(data, KEY_DESCRIPTION, "");
        // These rating and score fields fall back to "0" rather than "", unlike the other
        // descriptive strings.
        memberRating = this.populatedStringFromJSON(data, KEY_MEMBERRATING, "0");
        userRating = this.populatedStringFromJSON(data, KEY_USERRATING, "0");
        rating = this.populatedStringFromJSON(data, KEY_RATING, "0");
        crHighs = this.populatedStringFromJSON(data, KEY_CRHIGHS, "");
        crLows = this.populatedStringFromJSON(data, KEY_CRLOWS, "");
        crOverallScore = this.populatedStringFromJSON(data, KEY_CROVERALL, "0");
        overallScore = this.populatedStringFromJSON(data, KEY_OVERALLSCORE, "0");
        accelerationTo60 = this.populatedStringFromJSON(data, KEY_ACCELERATION60, "");
        accelerationTo100 = this.populatedStringFromJSON(data, KEY_ACCELERATION100, "");
        aerodynamicDrag = this.populatedStringFromJSON(data, KEY_DRAG, "");
        bodyType = this.populatedStringFromJSON(data, KEY_BODYTYPE, "");
        brakingDistance = this.populatedStringFromJSON(data, KEY_BRAKING, "");
        mpgCity = this.populatedStringFromJSON(data, KEY_MPGCITY, "");
        condition = this.populatedStringFromJSON(data, KEY_CONDITION, "");
        doors = this.populatedStringFromJSON(data, KEY_DOORS, "");
        driveType = this.populatedStringFromJSON(data, KEY_DRIVETYPE, "");
        engine = this.populatedStringFromJSON(data, KEY_ENGINE, "");
        exterior = this.populatedStringFromJSON(data, KEY_EXTERIOR, "");
        greenScore = this.populatedStringFromJSON(data, KEY_GREENSCORE, "");
        mpgHighway = this.populatedStringFromJSON(data, KEY_MPGHIGHWAY, "");
        interior = this.populatedStringFromJSON(data, KEY_INTERIOR, "");
        maxSeating = this.populatedStringFromJSON(data, KEY_SEATING, "");
        mileage = this.populatedStringFromJSON(data, KEY_MILEAGE, "");
        modelNumber = this.populatedStringFromJSON(data, KEY_MODELNUMBER, "");
        priceCash = this.populatedStringFromJSON(data, KEY_PRICECASH, "");
        priceInternet = this.populatedStringFromJSON(data, KEY_PRICEINTERNET, "");
        priceMSRP = this.populatedStringFromJSON(data, KEY_PRICEMSRP, "");
        price = this.populatedStringFromJSON(data, KEY_PRICE, "");
        stockNumber = this.populatedStringFromJSON(data, KEY_STOCKNUMBER, "");
        style = this.populatedStringFromJSON(data, KEY_STYLE, "");
        transmission = this.populatedStringFromJSON(data, KEY_TRANSMISSION, "");
        trim = this.populatedStringFromJSON(data, KEY_TRIM, "");
        turningCircle = this.populatedStringFromJSON(data, KEY_TURNINGCIRCLE, "");
        type = this.populatedStringFromJSON(data, KEY_TYPE, "");
        vehicleType = this.populatedStringFromJSON(data, KEY_VEHICLETYPE, "");
        vin = this.populatedStringFromJSON(data, KEY_VIN, "");
        warranty = this.populatedStringFromJSON(data, KEY_WARRANTY, "");
	}
	
	/**
	 * Requires dealer, images, videos, noteImages and lastViewed to be set, which populateQAR
	 * guarantees. The listing's own keys are added onto the object returned by the dealer, so the
	 * result is one flat JSON object.
	 */
	public JSONObject populatedJSONFromQAR(){
		
		JSONObject qar = this.dealer.populatedJSONFromDealer();
		
		JSONArray imagesArray = new JSONArray();
		// Each Image and Video is converted by its own class, and the results are kept in array
		// order.
		for (Image image : images) {
			imagesArray.put(image.populatedJSONFromImage());
		}
		populateJSONWithObject(qar, KEY_IMAGES, imagesArray);
		
		JSONArray videosArray = new JSONArray();
		for(Video video : videos){
			videosArray.put(video.populatedJSONFromVideo());
		}
		populateJSONWithObject(qar, KEY_VIDEOS, videosArray);
		populateJSONWithString(qar, KEY_URL_JDPOWERS, jdpowersUrl);
		populateJSONWithString(qar, KEY_URL_CARFAX, carfaxUrl);
		populateJSONWithString(qar, KEY_URL_AUTOCHECK, autocheckUrl);
		populateJSONWithBoolean(qar, KEY_FAVORITE, favorite);
		// Written as epoch milliseconds, which is the form populateQAR reads back through its long
		// helper.
		populateJSONWithLong(qar, KEY_LASTVIEWED, lastViewed.getTime());
		populateJSONWithString(qar, KEY_NOTE, note);
		
		JSONArray noteImagesArray = new JSONArray();
		for(String imageId: noteImages){
			noteImagesArray.put(imageId);
		}
		// The note image identifiers go out as a plain string array, matching the getString reads
		// in populateQAR.
		populateJSONWithObject(qar, KEY_NOTE_IMAGES, noteImagesArray);
		
		populateJSONWithBoolean(qar, KEY_ACTIVE, active);
		populateJSONWithString(qar, KEY_LASTMODIFIED, lastModifiedDate);
		populateJSONWithString(qar, KEY_LASTUPDATED, lastUpdateBy);
		populateJSONWithString(qar, KEY_SPLASHIMAGE, splashImage);
		populateJSONWithString(qar, KEY_QARCODEIMAGE, qarCodeImage);
		populateJSONWithInt(qar, KEY_ID, id);
		populateJSONWithInt(qar, KEY_ACCOUNTID, accountId);
		populateJSONWithInt(qar, KEY_DEALERID, dealerId);
		populateJSONWithInt(qar, KEY_QARCODEID, qarCodeId);
		populateJSONWithString(qar, KEY_SHAREURL, shareURL);
		populateJSONWithString(qar, KEY_MAKE, make);
		populateJSONWithString(qar, KEY_MODEL, model);
		populateJSONWithString(qar, KEY_YEAR, year);
		populateJSONWithString(qar, KEY_SHORTDESCRIPTION, shortDescription);
		populateJSONWithString(qar, KEY_DESCRIPTION, description);
		populateJSONWithString(qar, KEY_MEMBERRATING, memberRating);
		populateJSONWithString(qar, KEY_USERRATING, userRating);
		populateJSONWithString(qar, KEY_RATING, rating);
		populateJSONWithString(qar, KEY_CRHIGHS, crHighs);
		populateJSONWithString(qar, KEY_CRLOWS, crLows);
		populateJSONWithString(qar, KEY_CROVERALL, crOverallScore);
		populateJSONWithString(qar, KEY_OVERALLSCORE, overallScore);
		populateJSONWithString(qar, KEY_ACCELERATION60, accelerationTo60);
		populateJSONWithString(qar, KEY_ACCELERATION100, accelerationTo100);
		populateJSONWithString(qar, KEY_DRAG, aerodynamicDrag);
		populateJSONWithString(qar, KEY_BODYTYPE, bodyType);
		populateJSONWithString(qar, KEY_BRAKING, brakingDistance);
		populateJSONWithString(qar, KEY_CONDITION, condition);
		populateJSONWithString(qar, KEY_DOORS, doors);
		populateJSONWithString(qar, KEY_DRIVETYPE, driveType);
		populateJSONWithString(qar, KEY_ENGINE, engine);
		populateJSONWithString(qar, KEY_EXTERIOR, exterior);
		populateJSONWithString(qar, KEY_GREENSCORE, greenScore);
		populateJSONWithString(qar, KEY_INTERIOR, interior);
		populateJSONWithString(qar, KEY_SEATING, maxSeating);
		populateJSONWithString(qar, KEY_MILEAGE, mileage);
		populateJSONWithString(qar, KEY_MODELNUMBER, modelNumber);
		populateJSONWithString(qar, KEY_MPGCITY, mpgCity);
		populateJSONWithString(qar, KEY_MPGHIGHWAY, mpgHighway);
		populateJSONWithString(qar, KEY_PRICECASH, priceCash);
		populateJSONWithString(qar, KEY_PRICEINTERNET, priceInternet);
		populateJSONWithString(qar, KEY_PRICEMSRP, priceMSRP);
		populateJSONWithString(qar, KEY_PRICE, price);
		populateJSONWithString(qar, KEY_STOCKNUMBER, stockNumber);
		populateJSONWithString(qar, KEY_STYLE, style);
		populateJSONWithString(qar, KEY_TRANSMISSION, transmission);
		populateJSONWithString(qar, KEY_TRIM, trim);
		populateJSONWithString(qar, KEY_TURNINGCIRCLE, turningCircle);
		populateJSONWithString(qar, KEY_TYPE, type);
		populateJSONWithString(qar, KEY_VEHICLETYPE, vehicleType);
		populateJSONWithString(qar, KEY_VIN, vin);
		populateJSONWithString(qar, KEY_WARRANTY, warranty);
		
		return qar;
	}
	
	/**
	 * Joins all fields with the five-pipe delimiter, in a fixed order that ExplodeQAR reads back
	 * by position. Adding, removing or reordering a field here needs the same change in
	 * ExplodeQAR. With forDB false, five extra leading fields are written: the database flag,
	 * favorite, last viewed, note and the note image list. With forDB true they are left out, so
	 * the string holds 58 fields instead of 63. Nothing is written after the last field.
	 */
	public static String ImplodeQAR(QAR qar, boolean forDB){
		String implodedString = "";
		
		// A single counter is reused for every list loop; it is reset to 0 before each one so
		// separators go only between entries.
		int i = 0;
		if(!forDB){
			implodedString += safeImplodeBoolean(qar.isActiveInDB()) + PRIMARY_DELIMITER;
			
			implodedString += safeImplodeBoolean(qar.favorite) + PRIMARY_DELIMITER;
			implodedString += safeImplodeLong(qar.lastViewed.getTime()) + PRIMARY_DELIMITER;
			implodedString += safeImplodeString(qar.note) + PRIMARY_DELIMITER;
			
			int noteImageSize = qar.noteImages.length;
			// Entries are joined with four pipes and no separator after the last one. For
			// ["a","b","c"] this gives "a||||b||||c". An empty list adds nothing, which leaves an
			// empty field between two primary delimiters.
			for(String noteImage : qar.noteImages){
				implodedString += noteImage;
				
				if(i+1 < noteImageSize){
				   implodedString += SECONDARY_DELIMITER;
				}
				i++;
			}
			// Closes the note image field even when it is empty, so later field positions stay
			// fixed.
			implodedString += PRIMARY_DELIMITER;
		}
		
		i = 0;
		int imageSize = qar.images.length;
		for(Image image : qar.images){
			// Each Image is flattened by Image.ImplodeImage. Its output lands inside one
			// secondary-delimited entry, and ExplodeQAR hands that text back to
			// Image.ExplodeImage.
			implodedString += Image.ImplodeImage(image);
			
			if(i+1 < imageSize){
			   implodedString += SECONDARY_DELIMITER;
			}
			i++;
		}
		implodedString += PRIMARY_DELIMITER;
		
		i = 0;
		int videoSize = qar.videos.length;
		for(Video video : qar.videos){
			implodedString += Video.ImplodeVideo(video);
			
			if(i+1 < videoSize){
			   implodedString += SECONDARY_DELIMITER;
			}
			i++;
		}
		implodedString += PRIMARY_DELIMITER;
		
		// The whole dealer is nested as one primary field, and Dealer.ExplodeDealer parses it
		// again on the way back.
		implodedString += Dealer.ImplodeDealer(qar.dealer) + PRIMARY_DELIMITER;
		implodedString += safeImplodeBoolean(qar.active) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.jdpowersUrl) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.carfaxUrl) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.autocheckUrl) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.lastModifiedDate) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.lastUpdateBy) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.splashImage) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.qarCodeImage) + PRIMARY_DELIMITER;
		// Integer fields go through their own helper, which ExplodeQAR pairs with safeExplodeInt
		// at the same position.
		implodedString += safeImplodeInt(qar.id) + PRIMARY_DELIMITER;
		implodedString += safeImplodeInt(qar.accountId) + PRIMARY_DELIMITER;
		implodedString += safeImplodeInt(qar.dealerId) + PRIMARY_DELIMITER;
		implodedString += safeImplodeInt(qar.qarCodeId) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.shareURL) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.make) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.model) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.year) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.shortDescription) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.description) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.memberRating) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.userRating) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.rating) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.crHighs) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.crLows) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.crOverallScore) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.overallScore) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.accelerationTo60) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.accelerationTo100) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.aerodynamicDrag) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.bodyType) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.brakingDistance) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.condition) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.doors) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.driveType) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.engine) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.exterior) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.greenScore) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.interior) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.maxSeating) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.mileage) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.modelNumber) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.mpgCity) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.mpgHighway) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.priceCash) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.priceInternet) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.priceMSRP) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.price) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.stockNumber) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.style) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.transmission) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.trim) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.turningCircle) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.type) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.vehicleType) + PRIMARY_DELIMITER;
		implodedString += safeImplodeString(qar.vin) + PRIMARY_DELIMITER;
		// Last field, so no primary delimiter follows it.
		implodedString += safeImplodeString(qar.warranty);
		
		return implodedString;
	}
	
	/**
	 * Fills the given QAR in place from a string made by ImplodeQAR. forDB must match the flag
	 * used when writing, because it decides whether fields start at index 0 or 5. Fields are read
	 * purely by position, so a string written with a different field order gives wrong values
	 * instead of an error.
	 */
	public static void ExplodeQAR(QAR qar, String data, boolean forDB){
		// The split yields one array of top-level fields. Lists stay joined by four pipes inside
		// their entry until split again below.
		String[] explodedArray = data.split(PRIMARY_DELIMITER_REGEX); 
		
		int increment = 0;
		
		if(!forDB){
			qar.activeInDB = safeExplodeBoolean(explodedArray[0]);
			
			qar.favorite = safeExplodeBoolean(explodedArray[1]);
			qar.lastViewed = new Date(safeExplodeLong(explodedArray[2]));
			qar.note = safeExplodeString(explodedArray[3]);
			
			// "".split(regex) returns one empty string, not an empty array, so the equals("")
			// check below is what turns an empty field into a zero-length list.
			String[] explodedNoteImages = explodedArray[4].split(SECONDARY_DELIMITER_REGEX);
			int imageLength = explodedNoteImages.length;
			if(explodedArray[4].equals("")){imageLength = 0;} 
			qar.noteImages = new String[imageLength];
			for(int i = 0; i < imageLength; i++){
				qar.noteImages[i] = explodedNoteImages[i];
			}
				
			// The five local fields take indices 0 to 4, so every later read is shifted by 5. In
			// the database form the offset stays 0 and images are read from index 0.
			increment = 5;
		}
		
		String[] explodedImages = explodedArray[increment].split(SECONDARY_DELIMITER_REGEX); 
		int imageLength = explodedImages.length;
		// Same empty-field rule as note images: without it, an empty field would create one Image
		// parsed from "".
		if(explodedArray[increment].equals("")){imageLength = 0;} 
		qar.images = new Image[imageLength];
		// Each entry is handed to Image.ExplodeImage to fill a new Image, and the results are kept
		// in their string order.
		for(int i = 0; i < imageLength; i++){
			Image image = new Image();
			Image.ExplodeImage(image, explodedImages[i]);
			qar.images[i] = image;
		}
		
		// Videos sit one field after images, so the offset is increment+1.
		String[] explodedVideos = explodedArray[increment+1].split(SECONDARY_DELIMITER_REGEX); 
		int videoLength = explodedVideos.length;
		if(explodedArray[increment+1].equals("")){videoLength = 0;}
		qar.videos = new Video[videoLength];
		for(int i = 0; i < videoLength; i++){
			Video video = new Video();
			Video.ExplodeVideo(video, explodedVideos[i]);
			qar.videos[i] = video;
		}
		
		qar.dealer = new Dealer();
		// The dealer field is parsed into a new Dealer, so any dealer object held before this call
		// is replaced, not updated.
		Dealer.ExplodeDealer(qar.dealer, explodedArray[increment+2]);
		qar.active = safeExplodeBoolean(explodedArray[increment+3]);
		qar.jdpowersUrl = safeExplodeString(explodedArray[increment+4]);
		qar.carfaxUrl = safeExplodeString(explodedArray[increment+5]);
		qar.autocheckUrl = safeExplodeString(explodedArray[increment+6]);
		qar.lastModifiedDate = safeExplodeString(explodedArray[increment+7]);
		qar.lastUpdateBy = safeExplodeString(explodedArray[increment+8]);
		qar.splashImage = safeExplodeString(explodedArray[increment+9]);
		qar.qarCodeImage = safeExplodeString(explodedArray[increment+10]);
		// These four integer fields pair with the safeImplodeInt calls in ImplodeQAR at the same
		// positions.
		qar.id = safeExplodeInt(explodedArray[increment+11]);
		qar.accountId = safeExplodeInt(explodedArray[increment+12]);
		qar.dealerId = safeExplodeInt(explodedArray[increment+13]);
		qar.qarCodeId = safeExplodeInt(explodedArray[increment+14]);
		qar.shareURL = safeExplodeString(explodedArray[increment+15]);
		qar.make = safeExplodeString(explodedArray[increment+16]);
		qar.model = safeExplodeString(explodedArray[increment+17]);
		qar.year = safeExplodeString(explodedArray[increment+18]);
		qar.shortDescription = safeExplodeString(explodedArray[increment+19]);
		qar.description = safeExplodeString(explodedArray[increment+20]);
		qar.memberRating = safeExplodeString(explodedArray[increment+21]);
		qar.userRating = safeExplodeString(explodedArray[increment+22]);
		qar.rating = safeExplodeString(explodedArray[increment+23]);
		qar.crHighs = safeExplodeString(explodedArray[increment+24]);
		qar.crLows = safeExplodeString(explodedArray[increment+25]);
		qar.crOverallScore = safeExplodeString(explodedArray[increment+26]);
		qar.overallScore = safeExplodeString(explodedArray[increment+27]);
		qar.accelerationTo60 = safeExplodeString(explodedArray[increment+28]);
		qar.accelerationTo100 = safeExplodeString(explodedArray[increment+29]);
		qar.aerodynamicDrag = safeExplodeString(explodedArray[increment+30]);
		qar.bodyType = safeExplodeString(explodedArray[increment+31]);
		qar.brakingDistance = safeExplodeString(explodedArray[increment+32]);
		qar.condition = safeExplodeString(explodedArray[increment+33]);
		qar.doors = safeExplodeString(explodedArray[increment+34]);
		qar.driveType = safeExplodeString(explodedArray[increment+35]);
		qar.engine = safeExplodeString(explodedArray[increment+36]);
		qar.exterior = safeExplodeString(explodedArray[increment+37]);
		qar.greenScore = safeExplodeString(explodedArray[increment+38]);
		qar.interior = safeExplodeString(explodedArray[increment+39]);
		qar.maxSeating = safeExplodeString(explodedArray[increment+40]);
		qar.mileage = safeExplodeString(explodedArray[increment+41]);
		qar.modelNumber = safeExplodeString(explodedArray[increment+42]);
		qar.mpgCity = safeExplodeString(explodedArray[increment+43]);
		qar.mpgHighway = safeExplodeString(explodedArray[increment+44]);
		qar.priceCash = safeExplodeString(explodedArray[increment+45]);
		qar.priceInternet = safeExplodeString(explodedArray[increment+46]);
		qar.priceMSRP = safeExplodeString(explodedArray[increment+47]);
		qar.price = safeExplodeString(explodedArray[increment+48]);
		qar.stockNumber = safeExplodeString(explodedArray[increment+49]);
		qar.style = safeExplodeString(explodedArray[increment+50]);
		qar.transmission = safeExplodeString(explodedArray[increment+51]);
		qar.trim = safeExplodeString(explodedArray[increment+52]);
		qar.turningCircle = safeExplodeString(explodedArray[increment+53]);
		qar.type = safeExplodeString(explodedArray[increment+54]);
		qar.vehicleType = safeExplodeString(explodedArray[increment+55]);
		qar.vin = safeExplodeString(explodedArray[increment+56]);
		// The last read is at increment+57, matching warranty as the final field ImplodeQAR
		// writes.
		qar.warranty = safeExplodeString(explodedArray[increment+57]);
	}
	
	/**
	 * Returns true and stores a new array with the image appended when no equal string is present.
	 * Otherwise it returns false and leaves noteImages untouched. For ["a"], adding "b" gives
	 * ["a","b"] and true, and adding "a" gives false.
	 */
	public boolean addNoteImage(String newImage){
		boolean addedImage = false;
		
		// Arrays.asList gives a fixed-size view, so it is copied into an ArrayList before add or
		// remove. noteImages must already be non-null.
		ArrayList<String> images = new ArrayList<String>(Arrays.asList(noteImages));
		
		if(!images.contains(newImage)){
			images.add(newImage);
			
			this.noteImages = images.toArray(new String[images.size()]);
			addedImage = true;
		}else{
			addedImage = false;
		}
			
		return addedImage;
	}
	
	/**
	 * Removes only the first entry equal to the argument. For ["a","b","a"], removing "a" leaves
	 * ["b","a"] and returns true. It returns false when there is no match.
	 */
	public boolean removeNoteImage(String image){
		boolean removedImage = false;
		
		ArrayList<String> images = new ArrayList<String>(Arrays.asList(noteImages));
		
		if(images.contains(image)){
			// indexOf returns an int, so the remove(int) overload runs. The contains check above
			// ensures the index is not -1.
			images.remove(images.indexOf(image));
			
			this.noteImages = images.toArray(new String[images.size()]);
			removedImage = true;
		}else{
			removedImage = false;
		}
			
		return removedImage;
	}
	
	/**
	 * An index outside 0 to size-1 returns false instead of throwing. For a two-entry list, index
	 * 2 or -1 leaves the list unchanged.
	 */
	public boolean removeNoteImage(int index){
		boolean removedImage = false;
		
		ArrayList<String> images = new ArrayList<String>(Arrays.asList(noteImages));
		
		if(index >= 0 && index < images.size()){
			images.remove(index);
			
			this.noteImages = images.toArray(new String[images.size()]);
			removedImage = true;
		}else{
			removedImage = false;
		}
			
		return removedImage;
	}
	
	/**
	 * Produces the same inner list format that ImplodeQAR writes in its note image field, for
	 * example "a||||b". An empty list gives "".
	 */
	public static String ImplodeNoteImages(QAR qar){
		String implodedString = "";
		
		int i = 0;
		int noteImageSize = qar.noteImages.length;
		for(String noteImage : qar.noteImages){
			implodedString += noteImage;
			
			if(i+1 < noteImageSize){
			   implodedString += SECONDARY_DELIMITER;
			}
			i++;
		}

		return implodedString;
	}
	
	/**
	 * Replaces noteImages with the entries in data. For "a||||b" the result is ["a","b"], and for
	 * "" it is an empty array, because the equals check replaces the single empty piece that split
	 * returns.
	 */
	public static void ExplodeNoteImages(QAR qar, String data){
		String[] explodedNoteImages = data.split(SECONDARY_DELIMITER_REGEX);
		int imageLength = explodedNoteImages.length;
		if(data.equals("")){imageLength = 0;} 
		qar.noteImages = new String[imageLength];
		for(int i = 0; i < imageLength; i++){
			qar.noteImages[i] = explodedNoteImages[i];
		}
	}
}
