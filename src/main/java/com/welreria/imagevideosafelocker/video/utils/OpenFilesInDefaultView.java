package com.welreria.imagevideosafelocker.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class OpenFilesInDefaultView {

	/**
	 * Only suffixes are compared, and only in the listed spellings, so "Mp4" falls through to 5.
	 * Codes: 1 image, 2 video, 3 audio, 4 text, 5 other. Images are checked first.
	 */
	public int getFileType(String url1){
		int type = -1;


		if (url1.endsWith("jpg") || url1.endsWith("JPG") ||
				url1.endsWith("JPEG") || url1.endsWith("jpeg") ||
				url1.endsWith("png") || url1.endsWith("PNG") ||
				url1.endsWith("gif") || url1.endsWith("gif") ||
				url1.endsWith("pmb") || url1.endsWith("jpeg")) {
			// Selected type is an image
			type = 1;
		}

		// Video types
		else if (url1.endsWith("mp4") || url1.endsWith("MP4") ||
				url1.endsWith("3gp") || url1.endsWith("3GP") ||
				url1.endsWith("3gpp") || url1.endsWith("3GPP") ||
				url1.endsWith("avi") || url1.endsWith("AVI") ||
				url1.endsWith("flv") || url1.endsWith("FLV") ||
				url1.endsWith("ogg") || url1.endsWith("OGG") ||
				url1.endsWith("webm") || url1.endsWith("WEBM") ||
				url1.endsWith("m4v") || url1.endsWith("M4V")) {
			// Selected type is an video
			type = 2;
		}

		// Audio types
		else if (url1.endsWith("mp3") || url1.endsWith("MP3")) {
			// Selected type is an audio
			type = 3;
		}

		// Text types
		else if (url1.endsWith("html") || url1.endsWith("HTML") ||
				url1.endsWith("htm") || url1.endsWith("HTM") ||
				url1.endsWith("xhtml") || url1.endsWith("XHTML") ||
				url1.endsWith("xml") || url1.endsWith("XML") ||
				url1.endsWith("txt") || url1.endsWith("TXT") ||
				url1.endsWith("json") || url1.endsWith("JSON")) {
			// Selected type is a text file
			type = 4;
		}

		// Unsupported file type
		else {
			// Selected file type is unknown
			type = 5;
		}
		return  type;
	}
	public  void  openFile(Activity activity, String url) {
		int mType =getFileType(url);
		Intent intent1 = new Intent();
		// Check what kind of file you are trying to open, by comparing the url with extensions,
		// and set the matching intent (mime) type so Android knows what application to use to open the file
		switch (mType) {
		case 1:
			// Selected file/url is an image, therefore redirect to image gallery of Android
			// Start a new Intent
			intent1.setAction(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.parse("file://"+url), "image/*");
			// Send Activity
			activity.startActivity(intent1);
			break;

		case 2:
			// Selected file/url is an video, starting default application according to the file type
			intent1.setAction(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.parse("file://"+url), "video/*");

			activity.startActivity(intent1);
			break;

		case 3:
			// Selected file/url is an audio, starting default application according to the file type
			intent1.setAction(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.parse("file://"+url), "audio/*");

			activity.startActivity(intent1);
			break;

		case 4:
			// Selected file/url is an text type, starting default application according to the file type
			intent1.setAction(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.parse("file://"+url), "text/*");

			activity.startActivity(intent1);
			break;

		default:
			// Selected file type is unknown, open it as an image
			// Start a new Intent
			intent1.setAction(Intent.ACTION_VIEW);
			intent1.setDataAndType(Uri.parse("file://"+url), "image/*");
			// Send Activity
			activity.startActivity(intent1);
			break;
		}
	}
}
