/*
 * Groups local image or video paths under a folder name. It also records how many items there are
 * and the path of the group's first item, which stands for the whole group.
 */
package com.cy.kindergarten.bean;

import java.util.List;

/**
 * 本地图片/视频按文件夹分组
 */
public class ImageBean {

	private String folderName;
	private int imageCounts;
	private String topImagePath; // 该组第一张
	private List<String> imagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public List<String> getImagePath() {
		return imagePath;
	}

	public void setImagePath(List<String> imagePath) {
		this.imagePath = imagePath;
	}
}
