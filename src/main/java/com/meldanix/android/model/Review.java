/*
 * Holds a review's author, text and a rating kept between 0 and 5.
 */
package com.meldanix.android.model;

public class Review extends Model {
	
	// Instance variables
	private String author;
	private String review;
	private int rating;
	
	// Getters
	public String getAuthor() { return author; }
	public int getRating() { return rating; }
	public String getReview() { return review; }
	
	
	public Review(String author, String review, int rating) {
		this.author = author;
		this.review = review;
		// Above 5, the value is halved by integer division until it is 5 or less: 12 gives 6, then
		// 3.
		if (rating > 5) {
			while (rating > 5) {
				rating = Math.round(rating / 2);
			}
			this.rating = rating;
		} else if (rating < 0) {
			this.rating = 0;
		} else {
			this.rating = rating;
		}
	}
}
