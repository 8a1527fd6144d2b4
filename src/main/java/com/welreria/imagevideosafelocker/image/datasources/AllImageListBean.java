/*
 * Serializable holder for one folder's name, an image name and the list of ImageListBean entries
 * for that folder, read and written through plain getters and setters.
 */
package com.welreria.imagevideosafelocker.image.datasources;

import java.io.Serializable;
import java.util.ArrayList;

public class AllImageListBean implements Serializable{

	private static final long serialVersionUID = 1L;
	String foldername;
	String imagename;
	/**
	 * Starts as an empty list, so getChildList returns null only after setChildList(null).
	 */
	ArrayList<ImageListBean> childList=new ArrayList<ImageListBean>();
	public ArrayList<ImageListBean> getChildList() {
		return childList;
	}
	public String getFoldername() {
		return foldername;
	}
	public String getImagename() {
		return imagename;
	}
	public void setChildList(ArrayList<ImageListBean> childList) {
		this.childList = childList;
	}
	
	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}
	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	}
