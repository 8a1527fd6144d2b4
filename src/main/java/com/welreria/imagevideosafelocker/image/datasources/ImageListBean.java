/*
 * A serializable holder for one image's id, folder, file name and thumbnail path, plus a selection
 * flag. It is read and written only through plain getters and setters.
 */
package com.welreria.imagevideosafelocker.image.datasources;

import java.io.Serializable;

/**
 * Details of one image, all kept as strings. isSelected starts false.
 */
public class ImageListBean  implements Serializable {

	/**
	 * A fixed value, so Java serialization does not derive its own id from the class's shape.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The fields are package-private, so classes in this package can reach them without the
	 * setters.
	 */
	String fileid;
	String foldername;
	String filename;
	String thumbnailpath;
	boolean isSelected;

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

}
