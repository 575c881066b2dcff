/*
 * Plain data holder for one party video entry: its URL, a wish time, the sending friend's name, id
 * and profile picture, a downloaded flag kept as a String, and a thumbnail held both as a decoded
 * Bitmap and as a URL. Each field is read and written only through its getter and setter, with no
 * checks and no defaults beyond null.
 */
package com.android.zallevo;

import android.graphics.Bitmap;

public class ZalleVoPartyVideoModel {

	private String videoURL;
	private String wishTime;
	private String friendName;
	private String friendId;
	private String friendProPic;
	private String isDownloaded;
	/**
	 * The decoded thumbnail is separate from videoThumbUrl, and either can be null on its own
	 * because neither setter touches the other field.
	 */
	private Bitmap videoThumb;
	private String videoThumbUrl;
	
	
	
	
	public Bitmap getVideoThumb() {
		return videoThumb;
	}
	public String getVideoThumbUrl() {
		return videoThumbUrl;
	}
	public void setVideoThumbUrl(String videoThumbUrl) {
		this.videoThumbUrl = videoThumbUrl;
	}
	public void setVideoThumb(Bitmap videoThumb) {
		this.videoThumb = videoThumb;
	}
	public String getFriendId() {
		return friendId;
	}
	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getFriendProPic() {
		return friendProPic;
	}
	public void setFriendProPic(String friendProPic) {
		this.friendProPic = friendProPic;
	}
	public String getVideoURL() {
		return videoURL;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public String getWishTime() {
		return wishTime;
	}
	public void setWishTime(String wishTime) {
		this.wishTime = wishTime;
	}
	public String getIsDownloaded() {
		return isDownloaded;
	}
	public void setIsDownloaded(String isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
