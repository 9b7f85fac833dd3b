/*
 * Holds one feed entry as received: activity, subject and record details, photo, video and audio
 * material lists, message text, author, class and school fields, several count fields, and nested
 * lists of comments and praises. Every scalar field is a String, so counts, times and flags keep
 * whatever text was supplied and nothing here parses or checks them. The class and its two nested
 * types implement Serializable, so an instance can be passed around whole, provided every list and
 * element it holds is serializable too. No serialVersionUID is declared, so Java derives one from
 * the class shape, and adding or removing a field makes older serialized instances unreadable.
 */
package com.cy.kindergarten.bean;

import java.io.Serializable;
import java.util.List;

public class NewsBean implements Serializable {

	/**
	 * Activity and subject fields are independent strings; nothing here requires an activity to
	 * have a matching subject.
	 */
	private String activityTitle;
	private String activityPic;
	private String parseId;
	private String activityId;
	private String subjectId;
	private String subjectPic;
	private String subjectTitle;
	/**
	 * Record fields name one activity record, whose media lists follow below.
	 */
	private String activityRecordId;
	private String activityRecordContent;
	private String activityRecordName;
	/**
	 * The three lists share the ActivityContentMaterial element type and differ only by the media
	 * kind in their names. Each setter stores the caller's list reference without copying, so
	 * later changes to that list show through this bean.
	 */
	private List<ThematicStageActivityBean.ActivityContentMaterial> recordPhotoMaterials;
	private List<ThematicStageActivityBean.ActivityContentMaterial> recordVideoMaterials;
	private List<ThematicStageActivityBean.ActivityContentMaterial> recordAudioMaterials;
	/**
	 * createTime is kept as text, in whatever format the sender used; sorting by it compares
	 * strings, not dates.
	 */
	private String createTime;
	/**
	 * dzCount, plCount and sxCount are Strings, so adding to one means parsing it first, and a
	 * null or non-numeric value makes Integer.parseInt throw.
	 */
	private String dzCount;
	private String schoolName;
	private String classId;
	private String crealName;
	private String plCount;
	private String cuserNick;
	private String userType;
	private String cuserId;
	private String sxCount;
	/**
	 * A String rather than a boolean, so code testing it compares text, and null is a distinct
	 * third state.
	 */
	private String thumbsUpFlag;

	/**
	 * Message and author fields come in beside the activity fields; the class does not enforce
	 * that either group is filled.
	 */
	private String msgId;
	private String cuserImageId;
	private String msgContent;
	private String className;
	private String cuserDuty;
	private String schoolId;

	/**
	 * These two lists have package access, unlike the private fields above, so classes in this
	 * package can read them directly without the getters. Both stay null until set.
	 */
	List<MsgComment> msgCommentList;
	List<MsgPraise> msgPraiseList;

	public String getActivityPic() {
		return activityPic;
	}

	public void setActivityPic(String activityPic) {
		this.activityPic = activityPic;
	}

	public String getActivityTitle() {
		return activityTitle;
	}

	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}

	public String getParseId() {
		return parseId;
	}

	public void setParseId(String parseId) {
		this.parseId = parseId;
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

	public String getSubjectPic() {
		return subjectPic;
	}

	public void setSubjectPic(String subjectPic) {
		this.subjectPic = subjectPic;
	}

	public String getSubjectTitle() {
		return subjectTitle;
	}

	public void setSubjectTitle(String subjectTitle) {
		this.subjectTitle = subjectTitle;
	}

	public String getActivityRecordId() {
		return activityRecordId;
	}

	public void setActivityRecordId(String activityRecordId) {
		this.activityRecordId = activityRecordId;
	}

	public String getActivityRecordContent() {
		return activityRecordContent;
	}

	public void setActivityRecordContent(String activityRecordContent) {
		this.activityRecordContent = activityRecordContent;
	}

	public String getActivityRecordName() {
		return activityRecordName;
	}

	public void setActivityRecordName(String activityRecordName) {
		this.activityRecordName = activityRecordName;
	}

	/**
	 * Returns the stored reference itself, which may be null if never set, so callers check before
	 * iterating.
	 */
	public List<ThematicStageActivityBean.ActivityContentMaterial> getRecordPhotoMaterials() {
		return recordPhotoMaterials;
	}

	public void setRecordPhotoMaterials(
			List<ThematicStageActivityBean.ActivityContentMaterial> recordPhotoMaterials) {
		this.recordPhotoMaterials = recordPhotoMaterials;
	}

	public List<ThematicStageActivityBean.ActivityContentMaterial> getRecordVideoMaterials() {
		return recordVideoMaterials;
	}

	public void setRecordVideoMaterials(
			List<ThematicStageActivityBean.ActivityContentMaterial> recordVideoMaterials) {
		this.recordVideoMaterials = recordVideoMaterials;
	}

	public List<ThematicStageActivityBean.ActivityContentMaterial> getRecordAudioMaterials() {
		return recordAudioMaterials;
	}

	public void setRecordAudioMaterials(
			List<ThematicStageActivityBean.ActivityContentMaterial> recordAudioMaterials) {
		this.recordAudioMaterials = recordAudioMaterials;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDzCount() {
		return dzCount;
	}

	public void setDzCount(String dzCount) {
		this.dzCount = dzCount;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCrealName() {
		return crealName;
	}

	public void setCrealName(String crealName) {
		this.crealName = crealName;
	}

	public String getPlCount() {
		return plCount;
	}

	public void setPlCount(String plCount) {
		this.plCount = plCount;
	}

	public String getCuserNick() {
		return cuserNick;
	}

	public void setCuserNick(String cuserNick) {
		this.cuserNick = cuserNick;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getCuserId() {
		return cuserId;
	}

	public void setCuserId(String cuserId) {
		this.cuserId = cuserId;
	}

	public String getSxCount() {
		return sxCount;
	}

	public void setSxCount(String sxCount) {
		this.sxCount = sxCount;
	}

	public String getThumbsUpFlag() {
		return thumbsUpFlag;
	}

	public void setThumbsUpFlag(String thumbsUpFlag) {
		this.thumbsUpFlag = thumbsUpFlag;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getCuserImageId() {
		return cuserImageId;
	}

	public void setCuserImageId(String cuserImageId) {
		this.cuserImageId = cuserImageId;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCuserDuty() {
		return cuserDuty;
	}

	public void setCuserDuty(String cuserDuty) {
		this.cuserDuty = cuserDuty;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	/**
	 * Returns the live list, so edits made through it change this bean's contents.
	 */
	public List<MsgComment> getMsgCommentList() {
		return msgCommentList;
	}

	public void setMsgCommentList(List<MsgComment> msgCommentList) {
		this.msgCommentList = msgCommentList;
	}

	public List<MsgPraise> getMsgPraiseList() {
		return msgPraiseList;
	}

	public void setMsgPraiseList(List<MsgPraise> msgPraiseList) {
		this.msgPraiseList = msgPraiseList;
	}

	/**
	 * One praise entry: the praising user's id, nick, real name, image id and time. Its msgPraises
	 * field holds further MsgPraise objects, so an instance can contain others of its own type,
	 * and nothing here limits the depth or guards against a list that contains its parent.
	 */
	public static class MsgPraise implements Serializable {
		private String userId;
		private String userNick;
		private String realName;
		private String createTime;
		private String userImageId;
		/**
		 * totalCount is a String like the outer counts and is not tied to the size of msgPraises
		 * by any code here.
		 */
		private String totalCount;
		private List<MsgPraise> msgPraises;
		
		/**
		 * Hands out the stored list without copying; null when never set.
		 */
		public List<MsgPraise> getMsgPraises() {
			return msgPraises;
		}

		public void setMsgPraises(List<MsgPraise> msgPraises) {
			this.msgPraises = msgPraises;
		}

		public String getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(String totalCount) {
			this.totalCount = totalCount;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserNick() {
			return userNick;
		}

		public void setUserNick(String userNick) {
			this.userNick = userNick;
		}

		public String getRealName() {
			return realName;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public String getUserImageId() {
			return userImageId;
		}

		public void setUserImageId(String userImageId) {
			this.userImageId = userImageId;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

	}

	/**
	 * One comment entry with a from side (id, nick, real name, image id), a to side (id, nick,
	 * real name), the text, a comment id, a type and a time. Like MsgPraise, it can carry nested
	 * MsgComment objects through msgComments.
	 */
	public static class MsgComment implements Serializable {
		private String fromRealName;
		private String commentTime;
		private String fromUserId;
		private String fromUserNick;
		private String fromUserImageId;
		/**
		 * The to-side fields are separate from the from side, and nothing here requires them to be
		 * set, so a comment with no target simply leaves them null.
		 */
		private String toUserId;
		private String toRealName;
		private String commentContent;
		private String toUserNick;
		private String commentId;
		/**
		 * type is a free String; no allowed values are defined in this class.
		 */
		private String type;
		/**
		 * totalCount is stored as text and is not checked against the size of msgComments.
		 */
		private String totalCount;
		private List<MsgComment> msgComments;

		public String getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(String totalCount) {
			this.totalCount = totalCount;
		}

		public List<MsgComment> getMsgComments() {
			return msgComments;
		}

		public void setMsgComments(List<MsgComment> msgComments) {
			this.msgComments = msgComments;
		}

		public String getFromRealName() {
			return fromRealName;
		}

		public void setFromRealName(String fromRealName) {
			this.fromRealName = fromRealName;
		}

		public String getCommentTime() {
			return commentTime;
		}

		public void setCommentTime(String commentTime) {
			this.commentTime = commentTime;
		}

		public String getToUserId() {
			return toUserId;
		}

		public void setToUserId(String toUserId) {
			this.toUserId = toUserId;
		}

		public String getToRealName() {
			return toRealName;
		}

		public void setToRealName(String toRealName) {
			this.toRealName = toRealName;
		}

		public String getCommentContent() {
			return commentContent;
		}

		public void setCommentContent(String commentContent) {
			this.commentContent = commentContent;
		}

		public String getToUserNick() {
			return toUserNick;
		}

		public void setToUserNick(String toUserNick) {
			this.toUserNick = toUserNick;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getFromUserId() {
			return fromUserId;
		}

		public void setFromUserId(String fromUserId) {
			this.fromUserId = fromUserId;
		}

		public String getFromUserNick() {
			return fromUserNick;
		}

		public void setFromUserNick(String fromUserNick) {
			this.fromUserNick = fromUserNick;
		}

		public String getFromUserImageId() {
			return fromUserImageId;
		}

		public void setFromUserImageId(String fromUserImageId) {
			this.fromUserImageId = fromUserImageId;
		}

		public String getCommentId() {
			return commentId;
		}

		public void setCommentId(String commentId) {
			this.commentId = commentId;
		}

	}
}
