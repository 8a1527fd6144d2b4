/*
 * Collects image file paths and their folders by walking storage roots, and maps locker file paths
 * back to the storage root they live on. getStorageDirectories builds the roots from the
 * EXTERNAL_STORAGE variable (or the external storage directory) plus the first SECONDARY_STORAGE
 * entry. The static helpers cache that result in sdcards on first use and never refresh it.
 * getFileList clears the instance lists, then walks each root through getAllFiles, which records
 * image files and their parent folders. getAllFolders only returns what the last walk collected,
 * so call it after getFileList.
 */
package com.welreria.imagevideosafelocker.image.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class GetImageFiles {

    static final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");

    /**
     * Not final, because getStorageDirectories trims it in place to the part before the first ':';
     * after the first call it holds only that first secondary path.
     */
    static String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

    public static File mSdCard = new File(Environment
            .getExternalStorageDirectory().getAbsolutePath());
    /**
     * Filled lazily by the static helpers on their first call, then reused for the life of the
     * process.
     */
    private static String[] sdcards;
    ArrayList<String> allFiles = new ArrayList<String>();
    ArrayList<String> allFolders = new ArrayList<String>();
    /**
     * Extensions are matched exactly and with case, so "Jpg" or "jPeg" files are not treated as
     * images.
     */
    ArrayList<String> imageNameList = new ArrayList<String>();

    public GetImageFiles() {

        allFiles.clear();
        allFolders.clear();
        imageNameList.add("jpg");
        imageNameList.add("JPG");
        imageNameList.add("png");
        imageNameList.add("PNG");
        imageNameList.add("jpeg");
        imageNameList.add("JPEG");
    }

    /**
     * Creates root/./.hidegallerylocker/.thumbnails on every root; the "." segment resolves to the
     * root itself, and mkdirs also creates the missing .hidegallerylocker parent.
     */
    public static void createParentDirectorys() {
        if (sdcards == null)
            sdcards = getStorageDirectories();

        for (String loc : sdcards) {
            new File(loc + "/" + "." + "/.hidegallerylocker" + "/.thumbnails").mkdirs();
        }
    }

    /**
     * Picks the root whose path occurs anywhere in fileToFind, e.g. roots ["/storage/emulated/0",
     * "/storage/sdcard1"] and "/storage/sdcard1/a.jpg" give "/storage/sdcard1"; if there is one
     * root or nothing matches, the first root is returned.
     */
    public static String getFileLocation(String fileToFind) {
        if (sdcards == null)
            sdcards = getStorageDirectories();

        String fileLocation = "";
        if (sdcards.length > 1) {

            for (String sd : sdcards) {
                if (fileToFind.contains(sd)) {
                    fileLocation = sd;
                    break;
                }
            }

        } else {
            fileLocation = sdcards[0];
        }

        if(TextUtils.isEmpty(fileLocation)){
            fileLocation = sdcards[0];
        }

        return fileLocation;
    }

    /**
     * Returns the first root whose lower-cased path lacks "emulated", which selects a removable
     * volume over emulated internal storage; the first root is the fallback.
     */
    public static String getSdcardLocation(){
        if (sdcards == null)
            sdcards = getStorageDirectories();

        String fileLocation = "";
        if (sdcards.length > 1) {

            for (String sd : sdcards) {
                if (!sd.toLowerCase().contains("emulated")) {
                    fileLocation = sd;
                    break;
                }
            }

        } else {
            fileLocation = sdcards[0];
        }

        if(TextUtils.isEmpty(fileLocation)){
            fileLocation = sdcards[0];
        }

        return fileLocation;
    }

    /**
     * Primary root first, then at most one secondary root. For example, SECONDARY_STORAGE
     * "/storage/sdcard1:/storage/usb" yields ["<primary>", "/storage/sdcard1"].
     */
    public static String[] getStorageDirectories() {

        List<File> rv = new ArrayList<File>();

        if (rawExternalStorage != null) {
            File externalStorage = new File(rawExternalStorage);
            rv.add(externalStorage);
        } else {
            if (mSdCard != null) {
                rv.add(mSdCard);
            }
        }

        if (rawSecondaryStoragesStr != null) {
            if (rawSecondaryStoragesStr.contains(":")) {
                rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0, rawSecondaryStoragesStr.indexOf(":"));
            }
            File secondaryStorage = new File(rawSecondaryStoragesStr);
            rv.add(secondaryStorage);
        }

        String[] storageDirectories = new String[rv.size()];
        for (int i = 0; i < rv.size(); i++) {
            storageDirectories[i] = rv.get(i).getAbsolutePath();
        }
        return storageDirectories;
    }

    private boolean isAndroidFolder(File file) {
        String lastFolder = file.toString().substring(
                file.toString().lastIndexOf("/") + 1);
        return lastFolder.equals("Android");
    }

    private boolean isHiddenFile(File file) {
        String lastFolder = file.toString().substring(
                file.toString().lastIndexOf("/") + 1);
        return lastFolder.startsWith(".");
    }

    /**
     * Takes the text after the last dot; a name with no dot yields the whole name (lastIndexOf
     * gives -1, so the substring starts at 0). "photo.JPG" gives "JPG", which matches.
     */
    private boolean isImageFile(String file) {
        String fileExtension = file.substring(file.lastIndexOf(".") + 1,
                file.length());
        return imageNameList.contains(fileExtension);
    }

    /**
     * Depth-first recursion that skips directories named "Android" or starting with "."; the
     * hidden check is applied to directories only, not to files. Any exception is printed and ends
     * the walk of the current entry only.
     */
    public void getAllFiles(File file) {

        try {
            File listFile[];

            if (file.isFile()) {
                if (isImageFile(file.getName())) {
                    // Linear contains keeps each parent folder once, however many images it holds.
                    if (!allFolders.contains(file.getParent())) {
                        allFolders.add(file.getParent());
                    }

                    allFiles.add(file.toString());
                }
            } else if (file.isDirectory()) {

                if (!isAndroidFolder(file) && !isHiddenFile(file)) {
                    listFile = file.listFiles();
                    if (listFile != null) {
                        for (int i = 0; i < listFile.length; i++) {

                            getAllFiles(listFile[i]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(e);

        }
    }

    public ArrayList<String> getAllFolders() {
        return allFolders;
    }

    /**
     * Clearing first stops repeated calls from piling up entries; the returned list is the same
     * instance that the next call clears and refills.
     */
    public ArrayList<String> getFileList() {
        allFiles.clear();
        allFolders.clear();
        for (String loc : getStorageDirectories()) {
            getAllFiles(new File(loc));
        }
        return allFiles;
    }

    /**
     * With several roots, returns the first root under which .hidegallerylocker/file exists, or ""
     * if none does. With one root, that root is returned without checking that the file exists.
     */
    public static String whereFileLocated(String file) {

        if (sdcards == null)
            sdcards = getStorageDirectories();

        String fileLocation;

        if (sdcards.length > 1) {

            for (String loc : sdcards) {

                File checkFile = new File(loc + "/" + "." + "/.hidegallerylocker" + "/" + file);

                if (checkFile.exists()) {
                    return loc;
                }
            }
            fileLocation = "";
        } else {
            fileLocation = sdcards[0];
        }
        return fileLocation;
    }
}
