/*
 * Holds one teacher's id and name plus a selection flag. The same class is filled from two replies
 * that use different JSON key names, and ThematicStageBean keeps a list of these for a topic's
 * teachers.
 */
package com.cy.kindergarten.bean;

/**
 * 记录老师（teacher/teacherList 的 data.list[]）
 */
public class RecordTeacherBean {

	private String teacherId; // subjectDetailInfoForApp 中为 userId
	private String teacherName; // subjectDetailInfoForApp 中为 realName
	private boolean teacherFlag; // 是否选中

	public String getTeacherId() {
		return teacherId;
	}

	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public void setTeacherFlag(boolean teacherFlag) {
		this.teacherFlag = teacherFlag;
	}
}
