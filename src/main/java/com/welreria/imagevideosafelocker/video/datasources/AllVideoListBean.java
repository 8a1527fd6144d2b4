/*
 * Serializable holder that pairs a folder name and a video name with the list of VideoListBean
 * entries for that folder. The child list starts empty, so getChildList returns a non-null list
 * until setChildList replaces it.
 */
package com.welreria.imagevideosafelocker.video.datasources;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One folder of videos with its files in childList.
 */
public class AllVideoListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	String foldername, videoname;
	
	ArrayList<VideoListBean> childList = new ArrayList<VideoListBean>();

	public ArrayList<VideoListBean> getChildList() {
		return childList;
	}


	public String getFoldername() {
		return foldername;
	}

	public String getVideoname() {
		return videoname;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show up here.
	 */
	public void setChildList(ArrayList<VideoListBean> Child) {
		this.childList = Child;
	}

	public void setFoldername(String Foldername) {
		this.foldername = Foldername;
	}

	public void setVideoname(String videoname) {
		this.videoname = videoname;
	}

}
