/*
 * Plain holder for one news item's display values: time, title, picture, author, article text,
 * three count-like values and a praise flag. Every field except the flag is a String, so no format
 * is checked or parsed here, and callers convert the praise, comment and private-message values
 * themselves if they need numbers.
 */
package com.cy.kindergarten.bean;

public class MyNewsBean {
	private String newsDatetime;
	private String newsTitle;
	private String newsContentPic;
	private String newsContentArticleAuthor;
	private String newsContentArticleDetail;
	private String praiseValue;
	private String commentValue;
	private String privatemsgValue;
	/**
	 * Primitive boolean, so it reads false until setPraiseFlag is called.
	 */
	private boolean praiseFlag;
	
	public String getNewsDatetime() {
		return newsDatetime;
	}
	public void setNewsDatetime(String newsDatetime) {
		this.newsDatetime = newsDatetime;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public void setNewsTitle(String newsTitle) {
		this.newsTitle = newsTitle;
	}
	public String getNewsContentPic() {
		return newsContentPic;
	}
	public void setNewsContentPic(String newsContentPic) {
		this.newsContentPic = newsContentPic;
	}
	public String getNewsContentArticleAuthor() {
		return newsContentArticleAuthor;
	}
	public void setNewsContentArticleAuthor(String newsContentArticleAuthor) {
		this.newsContentArticleAuthor = newsContentArticleAuthor;
	}
	public String getNewsContentArticleDetail() {
		return newsContentArticleDetail;
	}
	public void setNewsContentArticleDetail(String newsContentArticleDetail) {
		this.newsContentArticleDetail = newsContentArticleDetail;
	}
	public String getPraiseValue() {
		return praiseValue;
	}
	public void setPraiseValue(String praiseValue) {
		this.praiseValue = praiseValue;
	}
	public String getCommentValue() {
		return commentValue;
	}
	public void setCommentValue(String commentValue) {
		this.commentValue = commentValue;
	}
	public String getPrivatemsgValue() {
		return privatemsgValue;
	}
	public void setPrivatemsgValue(String privatemsgValue) {
		this.privatemsgValue = privatemsgValue;
	}
	/**
	 * Uses a get prefix rather than is, so tools that look for isPraiseFlag will not find this
	 * property.
	 */
	public boolean getPraiseFlag() {
		return praiseFlag;
	}
	public void setPraiseFlag(boolean praiseFlag) {
		this.praiseFlag = praiseFlag;
	}
	
	
	
	
}
