/*
 * Carries a topic's detail: title, class name, teacher names joined into one string, summary, a
 * list of stages and a list of teachers. Each StageBean holds its ids, title, summary and the
 * activities under it. Each ActivityBean holds one activity's id, title, picture and content. Both
 * nested types are Serializable so that a stage with its activities can be put into an Intent. The
 * outer class is not Serializable, so only the nested beans can be passed that way.
 */
package com.cy.kindergarten.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专题详情（subject/subjectDetailInfoForApp 的 data）：基本信息和阶段列表
 */
public class ThematicStageBean {

	private String subjectTitle; // JSON: basicInfo.subjectTitle
	private String className; // JSON: basicInfo.className
	/**
	 * This is display text only; the teachers' ids are kept separately in teacherBeans.
	 */
	private String recordTeacher; // basicInfo.teachers[].realName 用 & 连接
	private String subjectSummaryContent; // JSON: basicInfo.summaryContent
	/**
	 * Null until setStageBeans runs, so callers must check it before iterating.
	 */
	private List<StageBean> stageBeans; // JSON: parseList[]
	/**
	 * Holds the same teachers as recordTeacher, but as separate entries with an id and a name
	 * each.
	 */
	private List<RecordTeacherBean> teacherBeans; // JSON: basicInfo.teachers[]{userId, realName}

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getRecordTeacher() {
		return recordTeacher;
	}

	public void setRecordTeacher(String recordTeacher) {
		this.recordTeacher = recordTeacher;
	}

	public String getSubjectSummaryContent() {
		return subjectSummaryContent;
	}

	public void setSubjectSummaryContent(String subjectSummaryContent) {
		this.subjectSummaryContent = subjectSummaryContent;
	}

	public List<StageBean> getStageBeans() {
		return stageBeans;
	}

	public void setStageBeans(List<StageBean> stageBeans) {
		this.stageBeans = stageBeans;
	}

	public List<RecordTeacherBean> getTeacherBeans() {
		return teacherBeans;
	}

	public void setTeacherBeans(List<RecordTeacherBean> teacherBeans) {
		this.teacherBeans = teacherBeans;
	}

	/** 专题阶段（parseList[] / subjectParseList 的 list[]），放进Intent传递 */
	public static class StageBean implements Serializable {

		private String subjectId;
		private String parseId;
		private String parseTitle;
		private String stageSummaryContent; // JSON: conclusion
		/**
		 * Java serialization succeeds only if every element and the list implementation itself are
		 * Serializable. ActivityBean is, and so is an ArrayList.
		 */
		private List<ActivityBean> activityBeanList; // JSON: activityList[]

		public String getSubjectId() {
			return subjectId;
		}

		public void setSubjectId(String subjectId) {
			this.subjectId = subjectId;
		}

		public String getParseId() {
			return parseId;
		}

		public void setParseId(String parseId) {
			this.parseId = parseId;
		}

		public String getParseTitle() {
			return parseTitle;
		}

		public void setParseTitle(String parseTitle) {
			this.parseTitle = parseTitle;
		}

		public String getStageSummaryContent() {
			return stageSummaryContent;
		}

		public void setStageSummaryContent(String stageSummaryContent) {
			this.stageSummaryContent = stageSummaryContent;
		}

		public List<ActivityBean> getActivityBeanList() {
			return activityBeanList;
		}

		public void setActivityBeanList(List<ActivityBean> activityBeanList) {
			this.activityBeanList = activityBeanList;
		}
	}

	/** 阶段下的活动（activityList[] / activityListForApp 的 list[]） */
	public static class ActivityBean implements Serializable {

		/**
		 * Every field is a String, so the bean serializes without needing any further Serializable
		 * types.
		 */
		private String activityId;
		private String activityTitle;
		private String activityPic; // JSON: imageId
		private String activityContent;

		public String getActivityId() {
			return activityId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}

		public String getActivityTitle() {
			return activityTitle;
		}

		public void setActivityTitle(String activityTitle) {
			this.activityTitle = activityTitle;
		}

		public String getActivityPic() {
			return activityPic;
		}

		public void setActivityPic(String activityPic) {
			this.activityPic = activityPic;
		}

		public String getActivityContent() {
			return activityContent;
		}

		public void setActivityContent(String activityContent) {
			this.activityContent = activityContent;
		}
	}
}
