package com.android.zallevo.common;

/**
 * One chat message as ChatAdapter shows it. userId is the sender; image holds the bytes of a
 * picture sent from this device, video the playable address of an own video.
 */
public class ChatModel {

	private String userId, message, messageType, messageId, datetime, isViewed, video;
	private byte[] image;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getIsViewed() {
		return isViewed;
	}

	public void setIsViewed(String isViewed) {
		this.isViewed = isViewed;
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}
}
