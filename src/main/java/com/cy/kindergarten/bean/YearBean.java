/*
 * Holds one school-year name offered for selection and whether that year is currently chosen.
 */
package com.cy.kindergarten.bean;

/**
 * 学年选项
 */
public class YearBean {

	private String yearName;
	private boolean yearFlag; // 是否选中

	public String getYearName() {
		return yearName;
	}

	public void setYearName(String yearName) {
		this.yearName = yearName;
	}

	public void setYearFlag(boolean yearFlag) {
		this.yearFlag = yearFlag;
	}
}
