/*
 * Finds storage roots from the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables and
 * scans them for videos by extension. The static helpers share a lazily filled sdcards array and
 * use it to pick the root for a path, the SD card, or a .hidegallerylocker entry. An instance
 * collects found files and their parent folders, and getFileList fills both before getAllFolders
 * is read.
 */
package com.welreria.imagevideosafelocker.video.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.welreria.imagevideosafelocker.commonutils.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetVideoFiles {
	static final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
	static String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
	/**
	 * Filled on first use by whichever static helper runs first and never refreshed, unlike
	 * getFileList, which reads the roots again on each call.
	 */
	private static String[] sdcards ;
	public static File mSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
	ArrayList<String> allFiles = new ArrayList<String>();;
	ArrayList<String> allFolders = new ArrayList<String>();
	ArrayList<String> videoNameList =new ArrayList<String>();;


	public GetVideoFiles(){

		allFiles.clear();
		allFolders.clear();
		// The entries are lower-case, and isVideoFile lowercases the extension before the lookup.
		videoNameList.add("mp4");
		videoNameList.add("3gp");
		videoNameList.add("flv");
		videoNameList.add("m4v");
		videoNameList.add("avi");
		videoNameList.add("wmv");
		videoNameList.add("mkv");
		videoNameList.add("mpeg");
		videoNameList.add("vob");
		videoNameList.add("mov");
		videoNameList.add("mpeg4");
		videoNameList.add("divx");
	}
	public static void createParentDirectorys(){
		if(sdcards==null)
			sdcards = getStorageDirectories();
		for(String path : sdcards){
			new File(path+"/./.hidegallerylocker/.thumbnails").mkdirs();
		}
	}
	public static String getFileLocation(String path){
		if(sdcards==null)
			sdcards = getStorageDirectories();
		String location = "";
		// With roots /storage/emulated/0 and /storage/sd1, the path /storage/sd1/Movies/a.mp4 maps
		// to the second root. A path under neither root falls back to the first.
		if(sdcards.length>1){
			for(String loc : sdcards){
				if(path.contains(loc)){
					location=loc;
					break;
				}
			}
		}else{
			location = sdcards[0];
		}
		if(TextUtils.isEmpty(location))
			location = sdcards[0];
		Log.e("tag", location);
		return location;
	}

	public static String getSdcardLocation(){
		if(sdcards==null)
			sdcards = getStorageDirectories();
		if(sdcards.length>1){
			for(String loc : sdcards){
				
				// Returns the first root whose path lacks "emulated". If every root contains it,
				// the method falls through and returns an empty string.
				if(!loc.toLowerCase().contains("emulated")){
					return loc;
				}
			}
		}else{
			return sdcards[0];
		}
		return "";
	}
	/**
	 * The list holds EXTERNAL_STORAGE, or the default external directory when that variable is
	 * unset, followed by at most one secondary root.
	 */
	public static String[] getStorageDirectories() {
		List<File> storage = new ArrayList<File>();
		if (rawExternalStorage != null) {
			File file = new File(rawExternalStorage);
			storage.add(file);
		} else if (mSdCard != null){
			storage.add(mSdCard);
		} 
			if (rawSecondaryStoragesStr != null) {
				// Only the first of the colon-separated secondary storages is used
				if(rawSecondaryStoragesStr.contains(":")){
					// This overwrites the static string, so later calls see the already trimmed
					// value.
					rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0, rawSecondaryStoragesStr.indexOf(":"));
				}
				File file = new File(rawSecondaryStoragesStr);
				storage.add(file);
			}
			String[] temp = new String[storage.size()];
			for (int i = 0;i<storage.size();i++){
				temp[i]= storage.get(i).getAbsolutePath();
			}
	
	    return temp;
	}
	private boolean isAndroidFolder(File f){
		String lastLocation = f.toString();
		String folder=  lastLocation.substring(lastLocation.lastIndexOf("/")+1);
		if(folder.equals("Android")){
			return true;
		}
		return false;
	}

	private boolean isHiddenFile(File f){
		String lastLocation = f.toString();
		String folder=  lastLocation.substring(lastLocation.lastIndexOf("/")+1);
		if(folder.startsWith(".")){
			return true;
		}
		return false;
	}

	private boolean isVideoFile(String filePath){
		// Takes the text after the last dot, so a name with no dot yields the whole name as its
		// extension.
		String ext =  filePath.substring(filePath.lastIndexOf(".")+1,filePath.length());
		if(videoNameList.contains(ext.toLowerCase()))
		{
			return true;
		}
		return false;
	}

	public void getAllFiles(File oRoot) {
		try {
			if (oRoot.isFile()) {
				if(isVideoFile(oRoot.getName())){
				// Each folder is recorded once, however many videos it holds.
				if(!allFolders.contains(oRoot.getParent())){
					allFolders.add(oRoot.getParent());
				}
				allFiles.add(oRoot.toString());
			}
			} else if (oRoot.isDirectory()) {
				// Folders named Android or starting with a dot are not entered. A dot-prefixed
				// video file inside a visible folder is still listed, because only directories are
				// checked.
				if(!isAndroidFolder(oRoot)){
				if(!isHiddenFile(oRoot)){
				File[] aoFiles = oRoot.listFiles();
				if (aoFiles != null) {
					for (int I = 0; I < aoFiles.length; I++) {
						getAllFiles(aoFiles[I]);
					}
				}
				}
			}
			}
		} catch (Exception e) {
			System.out.println(e);
		}

	}


	// Get Videos
	public ArrayList<String> getFileList() {
		// Clearing first keeps repeated calls from adding the same files twice.
		allFiles.clear();
		allFolders.clear();
		final String [] sdcards = getStorageDirectories();
		for(String sdcard : sdcards){
			Common.logI("sdcards", "@@@@@@@@ :: "+sdcard);
			getAllFiles(new File(sdcard)); 
		}
		return allFiles;
	}

	// Get Folders
	public ArrayList<String> getAllFolders() {
		return allFolders;
	}

	/** Where file Exists **/
	public static String whereFileLocated(String pathName){
		if(sdcards==null)
			sdcards = getStorageDirectories();
		String location="";
		String path ="";
		// With several roots, returns the first one that contains .hidegallerylocker/pathName, or
		// else the first root. With a single root, no check is made.
		if(sdcards.length>1){
			for(String loc : sdcards){
				path = loc+"/./.hidegallerylocker/"+pathName;
				File f = new File(path);
				if(f.exists()){
					location = loc;
					break;
				}
			}
		}else{
			location = sdcards[0];
		}
		if(TextUtils.isEmpty(location))
			location = sdcards[0];
		return location;
	}
}
