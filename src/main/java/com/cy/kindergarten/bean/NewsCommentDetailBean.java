/*
 * Holds one reply's display values: the replier's head picture, name, time, content, a
 * private-message reminder text and a private-message flag. All fields but the flag are Strings
 * with no format checks. The flag is a primitive boolean that reads false until set, and the
 * reminder text and flag are stored independently.
 */
package com.cy.kindergarten.bean;

public class NewsCommentDetailBean {
	
	private String answerHeadPic;
	private String answerName;
	private String answerDatetime;
	private String answerContent;
	private String answerPrivatemsgRemind;
	private boolean answerPrivatemsgFlag;
	
	public String getAnswerHeadPic() {
		return answerHeadPic;
	}
	public void setAnswerHeadPic(String answerHeadPic) {
		this.answerHeadPic = answerHeadPic;
	}
	public String getAnswerName() {
		return answerName;
	}
	public void setAnswerName(String answerName) {
		this.answerName = answerName;
	}
	public String getAnswerDatetime() {
		return answerDatetime;
	}
	public void setAnswerDatetime(String answerDatetime) {
		this.answerDatetime = answerDatetime;
	}
	public String getAnswerPrivatemsgRemind() {
		return answerPrivatemsgRemind;
	}
	public void setAnswerPrivatemsgRemind(String answerPrivatemsgRemind) {
		this.answerPrivatemsgRemind = answerPrivatemsgRemind;
	}
	/**
	 * Uses a get prefix rather than is, so tools expecting isAnswerPrivatemsgFlag will not find
	 * this property.
	 */
	public boolean getAnswerPrivatemsgFlag() {
		return answerPrivatemsgFlag;
	}
	public void setAnswerPrivatemsgFlag(boolean answerPrivatemsgFlag) {
		this.answerPrivatemsgFlag = answerPrivatemsgFlag;
	}
	public String getAnswerContent() {
		return answerContent;
	}
	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}

}
