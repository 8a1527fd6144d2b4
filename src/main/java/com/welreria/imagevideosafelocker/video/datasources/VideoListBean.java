/*
 * Serializable record for one video file: path, name, size, id, folder, thumbnail path and
 * duration, all kept as text, plus a boolean selection flag. Each value has a plain getter and
 * setter.
 */
package com.welreria.imagevideosafelocker.video.datasources;

import java.io.Serializable;

public class VideoListBean  implements Serializable {

	private static final long serialVersionUID = 1L;
	String filepath;
	String filename;
	String filesize;
	String fileid;
	String foldername;
	boolean isSelected;
	String thumbnailpath;
	String duration;
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getThumbnailpath() {
		return thumbnailpath;
	}
	public void setThumbnailpath(String thumbnailpath) {
		this.thumbnailpath = thumbnailpath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	/**
	 * The folder accessors are spelled getFolderName and setFolderName, with a capital N, while
	 * the field is foldername.
	 */
	public String getFolderName() {
		return foldername;
	}

	public void setFolderName(String foldername) {
		this.foldername = foldername;
	}

	public String getFilename(){
		return filename;
	}
	
	public void setFilename(String filename){
		this.filename = filename;
	}
	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}
	
	/**
	 * Prints only a marker and the folder name, so two files in the same folder print identically.
	 */
	public String toString() {
		return "@@@@@@@@ "+foldername;
	}

}
