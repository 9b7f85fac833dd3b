/*
 * Holds one class's id and display name, plus a flag that marks whether the class is currently
 * chosen in a selection list.
 */
package com.cy.kindergarten.bean;

/**
 * 班级（class/classList 的 data.list[]）
 */
public class ClassBean {

	private String classId;
	private String className;
	private boolean classFlag; // 是否选中

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setClassFlag(boolean classFlag) {
		this.classFlag = classFlag;
	}
}
