/*
 * Holds one entry of the user's message list: the original message, the comment made on it, the
 * sender's id, nickname, real name and avatar address, and a type and read state stored as
 * strings. Its msgId, upId, commentId and type match the four fields of ReadsBean, so one entry
 * carries the values needed to fill one read record.
 */
package com.cy.kindergarten.bean;

/**
 * 我的消息（message/userCommentList 的 data.list[]）
 */
public class NewsMymsgBean {

	private String msgId;
	private String msgContent;
	private String upId;
	private String commentId;
	private String commentContent;
	/**
	 * The time is kept as display text, so no date parsing or time-zone handling happens in this
	 * class.
	 */
	private String commentTime; // 格式化后的时间
	private String fromUserId;
	private String fromUserNick;
	private String fromRealName;
	private String fromUserImageId; // 头像地址
	private String type;
	/**
	 * isRead is text rather than a boolean, so any check must compare it with the string value
	 * that was set.
	 */
	private String isRead;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setFromUserNick(String fromUserNick) {
		this.fromUserNick = fromUserNick;
	}

	public String getFromRealName() {
		return fromRealName;
	}

	public void setFromRealName(String fromRealName) {
		this.fromRealName = fromRealName;
	}

	public String getFromUserImageId() {
		return fromUserImageId;
	}

	public void setFromUserImageId(String fromUserImageId) {
		this.fromUserImageId = fromUserImageId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
