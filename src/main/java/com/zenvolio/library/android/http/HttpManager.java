/*
 * Sends HTTP GET and POST requests and returns the response body as a string. GET keeps cookies
 * between calls in a static list shared by every call: each request copies the list into a new
 * cookie store, and once a response arrives the list is replaced by that store's contents, so
 * cookies set by the server go out on later GETs. POST uses a new client of its own and neither
 * reads nor updates the list. A failed GET returns null, while a failed POST returns an empty
 * string.
 */
package com.zenvolio.library.android.http;

import android.content.Context;

import com.zenvolio.library.android.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpManager {
	
	/**
	 * Holds the cookies from the most recent GET that got a response; only SendHttpGet reads or
	 * writes it.
	 */
	private static List<Cookie> _cookies = new ArrayList<Cookie>();
	
	public static String SendHttpGet(String URL, Context appContext) {	     
		try {
	        // create cookie store
            CookieStore cookieStore = new BasicCookieStore();
            
            // add cookies to store
            for (Cookie cookie : _cookies) {
                cookieStore.addCookie(cookie);
            }
            
            // get local context
            HttpContext localContext = new BasicHttpContext();
            // Setting the store on the context makes the client send these cookies and collect any
            // the response sets.
            localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			
			/****
			 * Start Request
			 ****/
			HttpClient httpclient = new HttpClient(appContext);
		    HttpGet httpGetRequest = new HttpGet(URL);
		    
		    try {
		    	// Execute HTTP Get Request
		    	HttpResponse response = httpclient.execute(httpGetRequest, localContext);
		    	
		    	// Add Cookies
				_cookies.clear();
                for (Cookie cookie : cookieStore.getCookies()) {
                    _cookies.add(cookie);
                }
		    	
		    	/****
				 * Convert HTTP Response to String.
				 ****/
		    	String resultString;
				// Get the data in the entity
				InputStream instream = response.getEntity().getContent();
				
				Header contentEncoding = response.getFirstHeader("Content-Encoding");
				// A gzip body is unzipped and read line by line with the platform default charset,
				// each line ending in a newline, so a body without a final newline gains one; any
				// other body is read whole as UTF-8 whatever charset the response declares.
				if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
					
					resultString = convertStreamToString(instream);
				}
				else {
					// Get the data as a String
					resultString = IOUtils.toString(instream, "UTF-8");
				}

				// Close content stream
				instream.close();
				
				return resultString;
		    }
		    catch(Exception e) {
		    	// Any failure while executing or reading returns null, so callers of GET must
		    	// handle null. Aborting releases the response stream and its connection.
		    	httpGetRequest.abort();
		    	Util.l(Util.Type.e, "HTTP", e.toString());
		    	return null;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	 }
	
	@SuppressWarnings("deprecation")
	public static String SendHttpPost(String URL, Map<String, String> variables, Context appContext) {		
		/****
		 * Start Request / Response
		 ****/
		org.apache.http.client.HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httpPostRequest = new HttpPost(URL);
	    
	    // Post Data
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(variables.size());
	    Set<String> keys = variables.keySet();
	    for(String key : keys)
	    	nameValuePairs.add(new BasicNameValuePair(key, variables.get(key)));
	    try {
			httpPostRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		} catch (UnsupportedEncodingException e1) {
			Util.l(Util.Type.e, "HTTP", e1.getMessage());
		}
	    
	    // If execute throws, response stays null and the method returns the empty string set
	    // below.
	    HttpResponse response = null;
		try {
			// Execute HTTP Post Request
			response = httpclient.execute(httpPostRequest);
		} catch (ClientProtocolException e1) {
			Util.l(Util.Type.e, "HTTP", e1.getMessage());
		} catch (IOException e1) {
			Util.l(Util.Type.e, "HTTP", e1.getMessage());
		}
		
		// Reponse as string
		String resultString = "";
		try {
			if(response != null)
				resultString = EntityUtils.toString(response.getEntity());
		} catch (ParseException e) {
			Util.l(Util.Type.e, "HTTP", e.getMessage());
		} catch (IOException e) {
			Util.l(Util.Type.e, "HTTP", e.getMessage());
		}
		// Each POST has its own client, so its connections are released here.
		httpclient.getConnectionManager().shutdown();
		
		return resultString;
	}
	
    /**
     * Closes the stream in every case; on a read error it returns what was read up to that point.
     */
    private static String convertStreamToString(java.io.InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
