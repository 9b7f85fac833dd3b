/*
 * Identifies one message to mark as read by its message id, up id, comment id and type, all stored
 * as strings. These are the same four values that NewsMymsgBean carries.
 */
package com.cy.kindergarten.bean;

/**
 * 标为已读的消息（message/readComment 的 reads[]）
 */
public class ReadsBean {

	private String msgId;
	private String upId;
	private String commentId;
	private String type;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
