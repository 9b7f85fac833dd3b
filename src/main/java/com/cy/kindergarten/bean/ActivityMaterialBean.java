/*
 * Holds one material file's local path, type, status, update time, source type and remote path. It
 * converts the path, type, status and time to and from a flat JSON string with org.json. equals
 * compares filePath alone, and two null paths count as equal.
 */
package com.cy.kindergarten.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMaterialBean implements Serializable {
	private static final long serialVersionUID = 2546219379410194169L;

	private Integer fromType;

	public Integer getFromType() {
		return fromType;
	}

	public void setFromType(Integer fromType) {
		this.fromType = fromType;
	}

	private String filePath;
	private Integer type;

	private Integer status;

	private long updateTime;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public ActivityMaterialBean() {
	}

	/**
	 * Status starts at 0 here, while the no-argument constructor leaves type and status null.
	 */
	public ActivityMaterialBean(String path, int type) {
		this.filePath = path;
		this.type = type;
		this.status = 0;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	private String remotePath;

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;

		if (!(o instanceof ActivityMaterialBean)) return false;
		ActivityMaterialBean bean = (ActivityMaterialBean) o;
		ret = filePath == null ? bean.getFilePath() == null : filePath.equals(bean.getFilePath());

		return ret;
	}

	/**
	 * 将本类使用JSON方式序列化成字符串
	 */
	public String toJsonString() {
		String ret = null;

		// fromType and remotePath are not written, so they come back null after a round trip
		// through toJsonString and fromJsonString.
		JSONObject obj = new JSONObject();
		try {
			obj.put("filePath", filePath);
			// JSONObject.put with a null value removes the key, so a null type or status is absent
			// from the output. fromJsonString then fails on getInt and returns null.
			obj.put("type", type);
			obj.put("status", status);
			obj.put("updateTime", this.getUpdateTime());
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
	public static ActivityMaterialBean fromJsonString(String jsonString) {
		ActivityMaterialBean ret = new ActivityMaterialBean();

		try {
			// Any missing or non-numeric key throws JSONException, so the caller gets null instead
			// of a partly filled bean.
			JSONObject jObj = new JSONObject(jsonString);

			ret.setFilePath(jObj.getString("filePath"));
			ret.setType(jObj.getInt("type"));
			ret.setStatus(jObj.getInt("status"));
			ret.setUpdateTime(jObj.getLong("updateTime"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return ret;
	}
}
