/*
 * Describes one visibility target, which is either a group or a single contact. The group flag
 * tells which id applies: groupId for a group, userId for a contact. name holds the matching
 * display name, and permissFlag records whether the user picked the target. It is Serializable so
 * that lists of targets can be placed in a Bundle.
 */
package com.cy.kindergarten.bean;

import java.io.Serializable;

/**
 * 谁可以看：群组或联系人，放进Bundle传递
 */
public class NewsPermissSeeBean implements Serializable {

	private String userId;
	private String groupId;
	private String name; // groupName 或 realName
	private boolean group; // 是否群组
	private boolean permissFlag; // 是否选中

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public boolean getPermissFlag() {
		return permissFlag;
	}

	public void setPermissFlag(boolean permissFlag) {
		this.permissFlag = permissFlag;
	}
}
