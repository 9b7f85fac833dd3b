/*
 * Carries the full detail of one activity: its ids, recommendation flag, recording teachers as
 * display text plus an id list, teacher support text, and title and content. It also holds the
 * activity's materials, split into photo, audio and video lists, and its records.
 * ActivityContentMaterial is the display form of one material and is Serializable, so lists of it
 * can go into a Bundle or Intent. ActivityContentMaterials keeps the raw material fields, and
 * ActivityRecord is one record with its own typed lists. The outer class is not Serializable, so
 * only the material entries can travel that way; every list field starts null until it is set.
 */
package com.cy.kindergarten.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 活动详情（subject/subjectActivityDetailForApp 的 data）
 */
public class ThematicStageActivityBean {

	private String activityId;
	private String isRecommentActivity; // JSON: isRecommendAcitivity
	private String msgId;
	private String recordTeacher; // 学校名 + teachers[].realName
	/**
	 * Holds only the teacher ids, while recordTeacher holds the names as one display string, so
	 * use this list whenever ids are needed.
	 */
	private List<String> recordTeacherIdList; // JSON: teachers[].userId
	private String teacherSupport;
	private String activityTitle;
	private String activityContent;
	/**
	 * The three material lists are separate fields, and each setter replaces only its own list.
	 */
	private List<ActivityContentMaterial> activityContentPhotoMaterials; // JSON: materials[] materialType=1
	private List<ActivityContentMaterial> activityContentAudioMaterials; // JSON: materials[] materialType=2
	private List<ActivityContentMaterial> activityContentVideoMaterials; // JSON: materials[] materialType=3
	/**
	 * Null until setActivityRecords runs, so any code that shows records must check it first.
	 */
	private List<ActivityRecord> activityRecords; // JSON: activityRecordsList[]

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setIsRecommentActivity(String isRecommentActivity) {
		this.isRecommentActivity = isRecommentActivity;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getRecordTeacher() {
		return recordTeacher;
	}

	public void setRecordTeacher(String recordTeacher) {
		this.recordTeacher = recordTeacher;
	}

	public List<String> getRecordTeacherIdList() {
		return recordTeacherIdList;
	}

	public void setRecordTeacherIdList(List<String> recordTeacherIdList) {
		this.recordTeacherIdList = recordTeacherIdList;
	}

	public String getTeacherSupport() {
		return teacherSupport;
	}

	public void setTeacherSupport(String teacherSupport) {
		this.teacherSupport = teacherSupport;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getActivityContent() {
		return activityContent;
	}

	public void setActivityContent(String activityContent) {
		this.activityContent = activityContent;
	}

	public List<ActivityContentMaterial> getActivityContentPhotoMaterials() {
		return activityContentPhotoMaterials;
	}

	public void setActivityContentPhotoMaterials(List<ActivityContentMaterial> activityContentPhotoMaterials) {
		this.activityContentPhotoMaterials = activityContentPhotoMaterials;
	}

	public List<ActivityContentMaterial> getActivityContentAudioMaterials() {
		return activityContentAudioMaterials;
	}

	public void setActivityContentAudioMaterials(List<ActivityContentMaterial> activityContentAudioMaterials) {
		this.activityContentAudioMaterials = activityContentAudioMaterials;
	}

	public List<ActivityContentMaterial> getActivityContentVideoMaterials() {
		return activityContentVideoMaterials;
	}

	public void setActivityContentVideoMaterials(List<ActivityContentMaterial> activityContentVideoMaterials) {
		this.activityContentVideoMaterials = activityContentVideoMaterials;
	}

	public List<ActivityRecord> getActivityRecords() {
		return activityRecords;
	}

	public void setActivityRecords(List<ActivityRecord> activityRecords) {
		this.activityRecords = activityRecords;
	}

	/** 活动内容/记录中的素材，materialType: 1图片 2音频 3视频 */
	public static class ActivityContentMaterial implements Serializable {

		/**
		 * Kept as a long, as the millisecond timestamps in these beans are, so no int overflow
		 * occurs for large values.
		 */
		private long gatherTime;
		private String materialName;
		/**
		 * materialId and materialIds are two independent strings, and each setter writes only its
		 * own field. getMaterialId yields the display path and getMaterialIds the raw id, despite
		 * the plural name.
		 */
		private String materialId; // 显示用路径 ResourceUtil.toResourceUrl(materialId)
		private String materialIds; // JSON: materialId（原始id）
		private String materialType;
		/**
		 * Width and height stay 0 until set, so any aspect-ratio calculation from them must check
		 * for 0 before dividing.
		 */
		private int width;
		private int height;

		public long getGatherTime() {
			return gatherTime;
		}

		public void setGatherTime(long gatherTime) {
			this.gatherTime = gatherTime;
		}

		public String getMaterialName() {
			return materialName;
		}

		public void setMaterialName(String materialName) {
			this.materialName = materialName;
		}

		public String getMaterialId() {
			return materialId;
		}

		public void setMaterialId(String materialId) {
			this.materialId = materialId;
		}

		public String getMaterialIds() {
			return materialIds;
		}

		public void setMaterialIds(String materialIds) {
			this.materialIds = materialIds;
		}

		public String getMaterialType() {
			return materialType;
		}

		public void setMaterialType(String materialType) {
			this.materialType = materialType;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

	/** 记录素材的原始数据（materials[]） */
	public static class ActivityContentMaterials {

		/**
		 * Has the same fields as ActivityContentMaterial apart from gatherTime and the separate
		 * display path. It has setters only, so it serves as a write-only landing place for the
		 * raw materials array.
		 */
		private String materialId;
		private String materialName;
		private String materialType;
		private int width;
		private int height;

		public void setMaterialId(String materialId) {
			this.materialId = materialId;
		}

		public void setMaterialName(String materialName) {
			this.materialName = materialName;
		}

		public void setMaterialType(String materialType) {
			this.materialType = materialType;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}
	}

	/** 活动记录（data.activityRecordsList[]） */
	public static class ActivityRecord {

		/**
		 * A record repeats its own activity id and title, so it can be shown or sent without its
		 * parent bean.
		 */
		private String recordId;
		private String activityTitle;
		private String activityId;
		private String userId;
		private String realName;
		private String recordContent;
		private long createTime; // 毫秒
		/**
		 * As in the parent bean, materials are split into three typed display lists, each set
		 * independently of the raw list below.
		 */
		private List<ActivityContentMaterial> recorderPhotoMaterials;
		private List<ActivityContentMaterial> recorderAudioMaterials;
		private List<ActivityContentMaterial> recorderVideoMaterials;
		/**
		 * The raw entries sit beside the typed lists; filling one leaves the others untouched, so
		 * a parser must set each list itself.
		 */
		private List<ActivityContentMaterials> materials;

		public String getRecordId() {
			return recordId;
		}

		public void setRecordId(String recordId) {
			this.recordId = recordId;
		}

		public String getActivityTitle() {
			return activityTitle;
		}

		public void setActivityTitle(String activityTitle) {
			this.activityTitle = activityTitle;
		}

		public String getActivityId() {
			return activityId;
		}

		public void setActivityId(String activityId) {
			this.activityId = activityId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getRecordContent() {
			return recordContent;
		}

		public void setRecordContent(String recordContent) {
			this.recordContent = recordContent;
		}

		public void setCreateTime(long createTime) {
			this.createTime = createTime;
		}

		public List<ActivityContentMaterial> getRecorderPhotoMaterials() {
			return recorderPhotoMaterials;
		}

		public void setRecorderPhotoMaterials(List<ActivityContentMaterial> recorderPhotoMaterials) {
			this.recorderPhotoMaterials = recorderPhotoMaterials;
		}

		public List<ActivityContentMaterial> getRecorderAudioMaterials() {
			return recorderAudioMaterials;
		}

		public void setRecorderAudioMaterials(List<ActivityContentMaterial> recorderAudioMaterials) {
			this.recorderAudioMaterials = recorderAudioMaterials;
		}

		public List<ActivityContentMaterial> getRecorderVideoMaterials() {
			return recorderVideoMaterials;
		}

		public void setRecorderVideoMaterials(List<ActivityContentMaterial> recorderVideoMaterials) {
			this.recorderVideoMaterials = recorderVideoMaterials;
		}

		public void setMaterials(List<ActivityContentMaterials> materials) {
			this.materials = materials;
		}
	}
}
