/*
 * Plain holder that pairs a folder name with the list of audio file names in that folder; both
 * stay null until set.
 */
package com.cy.kindergarten.bean;

import java.util.List;

/**
 * 本地音频按文件夹分组
 */
public class AudioBean {

	private String folderName;
	private List<String> audioName;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public List<String> getAudioName() {
		return audioName;
	}

	public void setAudioName(List<String> audioName) {
		this.audioName = audioName;
	}
}
