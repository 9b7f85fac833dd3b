/*
 * Holds one term name offered for selection and whether that term is currently chosen.
 */
package com.cy.kindergarten.bean;

/**
 * 学期选项
 */
public class TermBean {

	private String termName;
	private boolean termFlag; // 是否选中

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public void setTermFlag(boolean termFlag) {
		this.termFlag = termFlag;
	}
}
