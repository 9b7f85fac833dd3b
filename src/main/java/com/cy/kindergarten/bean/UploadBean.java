/*
 * Describes one file to upload: local path, type, status, update time, remote path, material id
 * and a retry flag, plus two UploadService callbacks and a Handler. Only path, type, status and
 * update time go into toJsonString output and come back through fromJsonString; the other fields
 * are null or false after a round trip. equals compares filePath alone, with two null paths
 * counted as equal.
 */
package com.cy.kindergarten.bean;

import android.os.Handler;

import com.cy.kindergarten.service.UploadService;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBean implements Serializable {
	private static final long serialVersionUID = 285887190568856670L;
	private String filePath;
	private int type;
	private int status;
	private long updateTime;
	/**
	 * Java serialization also writes these non-transient fields, so serializing an instance needs
	 * them null or of serializable types.
	 */
	private UploadService.UploadCallBack beforeAction;
	private UploadService.UploadCallBack completion;
	private Handler actor;

	private String remotePath;
	private String materalId;
	/**
	 * Starts false; note that the setter is named setIsNeedRetry.
	 */
	private boolean isNeedRetry = false;

	public String getMateralId() {
		return materalId;
	}

	public void setMateralId(String materalId) {
		this.materalId = materalId;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UploadBean() {
	}

	/**
	 * Status starts at 0 here, and it also reads 0 after the no-argument constructor because the
	 * field is a primitive int.
	 */
	public UploadBean(String path, int type) {
		this.filePath = path;
		this.type = type;
		this.status = 0;
	}

	public boolean isNeedRetry() {
		return isNeedRetry;
	}

	public void setIsNeedRetry(boolean isNeedRetry) {
		this.isNeedRetry = isNeedRetry;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (!(o instanceof UploadBean)) {
			return false;
		}
		UploadBean bean = (UploadBean) o;
		ret = filePath == null ? bean.getFilePath() == null : filePath.equals(bean.getFilePath());
		return ret;
	}

	/**
	 * 将本类使用JSON方式序列化成字符串
	 */
	public String toJsonString() {
		String ret = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("filePath", filePath);
			obj.put("type", type);
			obj.put("status", status);
			// The int and long fields are always written. A null filePath drops its key, and
			// fromJsonString then fails on getString and returns null. Example output:
			// {"filePath":"/a.jpg","type":1,"status":0,"updateTime":0}.
			obj.put("updateTime", this.updateTime);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		ret = obj.toString();
		return ret;
	}

	/**
	 * 将通过本类生成的JSON格式字符串实化为对象
	 */
	public static UploadBean fromJsonString(String jsonString) {
		UploadBean ret = new UploadBean();
		try {
			JSONObject jObj = new JSONObject(jsonString);
			ret.setFilePath(jObj.getString("filePath"));
			ret.setType(jObj.getInt("type"));
			ret.setStatus(jObj.getInt("status"));
			ret.setUpdateTime(jObj.getLong("updateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing or mistyped key discards the partly filled bean, so the caller gets
			// null.
			ret = null;
		}
		return ret;
	}

	public UploadService.UploadCallBack getBeforeAction() {
		return beforeAction;
	}

	public void setBeforeAction(UploadService.UploadCallBack beforeAction) {
		this.beforeAction = beforeAction;
	}

	public UploadService.UploadCallBack getCompletion() {
		return completion;
	}

	public void setCompletion(UploadService.UploadCallBack completion) {
		this.completion = completion;
	}

	public Handler getActor() {
		return actor;
	}

	public void setActor(Handler actor) {
		this.actor = actor;
	}

	/**
	 * Calls completion with the given result and index and this bean, and does nothing when no
	 * completion is set. The actor Handler is not used, so the callback runs on whichever thread
	 * calls this method.
	 */
	public void executeCompetion(Boolean result, Integer index) {
		if (completion != null) {
			completion.onRequestComplete(result, index, this);
		}
	}
}
