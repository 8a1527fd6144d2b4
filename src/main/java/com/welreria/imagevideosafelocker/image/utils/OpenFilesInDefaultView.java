package com.welreria.imagevideosafelocker.image.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class OpenFilesInDefaultView {
    // 1 picture
    // 2 movie
    // 3 audio
    // 4 text
    // 5 unknown

    public int getFileType(String fileToSee) {
        // The 0 start value is always replaced. The groups are tested in order (image, video,
        // audio, text) against the end of the string with exact case: "clip.MP4" gives 2, but
        // "clip.Mp4" gives 5. The name does not need a dot, so "xjpg" counts as an image.
        int fileType = 0;
        if (fileToSee.endsWith("jpg") || fileToSee.endsWith("JPG")
                || fileToSee.endsWith("JPEG") || fileToSee.endsWith("jpeg")
                || fileToSee.endsWith("png") || fileToSee.endsWith("PNG")
                || fileToSee.endsWith("gif") || fileToSee.endsWith("gif")
                || fileToSee.endsWith("bmp") || fileToSee.endsWith("jpeg"))
            fileType = 1;
        else if (fileToSee.endsWith("mp4") || fileToSee.endsWith("MP4")
                || fileToSee.endsWith("3gp") || fileToSee.endsWith("3GP")
                || fileToSee.endsWith("3gpp") || fileToSee.endsWith("3GPP")
                || fileToSee.endsWith("avi") || fileToSee.endsWith("AVI")
                || fileToSee.endsWith("flv") || fileToSee.endsWith("FLV")
                || fileToSee.endsWith("ogg") || fileToSee.endsWith("OGG")
                || fileToSee.endsWith("webm") || fileToSee.endsWith("WEBM")
                || fileToSee.endsWith("m4v") || fileToSee.endsWith("m4v"))
            fileType = 2;
        else if (fileToSee.endsWith("mp3") || fileToSee.endsWith("MP3"))
            fileType = 3;
        else if (fileToSee.endsWith("html") || fileToSee.endsWith("HTML")
                || fileToSee.endsWith("htm") || fileToSee.endsWith("HTM")
                || fileToSee.endsWith("xhtml") || fileToSee.endsWith("XHTML")
                || fileToSee.endsWith("xml") || fileToSee.endsWith("XML")
                || fileToSee.endsWith("txt") || fileToSee.endsWith("TXT")
                || fileToSee.endsWith("json") || fileToSee.endsWith("JSON"))
            fileType = 4;
        else
            fileType = 5;

        return fileType;
    }

    public void openFile(Activity act, String fileToSee) {
        int fileToSeeType = getFileType(fileToSee);

        Intent new_intent = new Intent();

        if (fileToSeeType == 1) {
            new_intent.setAction(Intent.ACTION_VIEW);
            new_intent.setDataAndType(Uri.parse("file://" + fileToSee),
                    "image/*");
            act.startActivity(new_intent);
        } else if (fileToSeeType == 2) {
            new_intent.setAction(Intent.ACTION_VIEW);
            new_intent.setDataAndType(Uri.parse("file://" + fileToSee),
                    "video/*");
            act.startActivity(new_intent);

        } else if (fileToSeeType == 3) {
            new_intent.setAction(android.content.Intent.ACTION_VIEW);
            new_intent.setDataAndType(Uri.parse("file://" + fileToSee), "audio/*");
            act.startActivity(new_intent);
        } else if (fileToSeeType == 4) {
            new_intent.setAction(android.content.Intent.ACTION_VIEW);
            new_intent.setDataAndType(Uri.parse("file://" + fileToSee), "text/*");
            act.startActivity(new_intent);
        } else {
            new_intent.setAction(Intent.ACTION_VIEW);
            new_intent.setDataAndType(Uri.parse("file://" + fileToSee),
                    "image/*");
            act.startActivity(new_intent);
        }

    }
}
