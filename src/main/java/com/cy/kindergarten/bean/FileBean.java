/*
 * Pairs a File with a long gather time and a material id string; it has only getters and setters.
 */
package com.cy.kindergarten.bean;

import java.io.File;

public class FileBean {

	private File file;
	private long fileGatherTime;
	private String materialId;
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	public long getFileGatherTime() {
		return fileGatherTime;
	}
	public void setFileGatherTime(long fileGatherTime) {
		this.fileGatherTime = fileGatherTime;
	}
	public String getMaterialId() {
		return materialId;
	}
	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}
	
}
