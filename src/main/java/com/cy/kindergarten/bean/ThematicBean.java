/*
 * Carries one topic from a list reply: the topic, school and class ids and names, year, term, open
 * state, remark, cover material id, summary, last update time and teachers. Every text field is a
 * plain String and every list starts null until its setter runs. The nested Teachers holder stores
 * the list reply's teacher id and name under userId and realName.
 */
package com.cy.kindergarten.bean;

import java.util.List;

/**
 * 专题列表项（subject/subjectList 的 data.list[]），也用作“所属专题”选项
 */
public class ThematicBean {

	/**
	 * Stored as text, so a check on the count must compare strings, for example "1", not numbers.
	 */
	private String activityCount;
	private String activityId; // 只有 activityCount 为 "1" 时才有
	private String subjectId;
	private String subjectTitle;
	private String schoolId;
	private String schoolName;
	private String classId;
	private String className;
	private String year;
	private String term;
	/**
	 * isopen is text like the other flags here, so callers compare string values rather than
	 * booleans.
	 */
	private String isopen;
	private String remark;
	private String materialId; // 封面素材id userId_name_ext
	private String summaryContent;
	private long lastUpdateTime; // 毫秒
	/**
	 * Remains null until setTeachers is called, so callers must check it before iterating.
	 */
	private List<Teachers> teachers; // JSON: teachers[]{teacherId, teacherName}

	public String getActivityCount() {
		return activityCount;
	}

	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public void setSummaryContent(String summaryContent) {
		this.summaryContent = summaryContent;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public List<Teachers> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<Teachers> teachers) {
		this.teachers = teachers;
	}

	/** 专题的记录老师 */
	public static class Teachers {

		private String userId; // JSON: teacherId (subjectList)
		private String realName; // JSON: teacherName (subjectList)

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}
	}
}
