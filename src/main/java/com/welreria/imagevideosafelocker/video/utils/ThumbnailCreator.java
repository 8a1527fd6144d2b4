/*
 * Holds a static imageThumnail method whose body is empty, so calling it does nothing.
 */
package com.welreria.imagevideosafelocker.video.utils;

public class ThumbnailCreator {
	
	public static  void imageThumnail(String filename){
	}
}
