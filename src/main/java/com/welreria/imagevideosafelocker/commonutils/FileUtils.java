/*
 * Moves one file and deletes files or whole folder trees, keeping no state between calls. moveFile
 * tries a rename first and falls back to copying the bytes and then deleting the source. The path
 * overload of deleteFile wraps the path and calls the static recursive one.
 */
package com.welreria.imagevideosafelocker.commonutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Moves and deletes the files that are locked into and out of the hidden folders.
 */
public class FileUtils {

	/**
	 * Moves the file at from to to, creating the target's missing parent folders. A rename is
	 * tried first; when it fails (e.g. the target is on another file system) the bytes are copied
	 * and the source is deleted. An existing target is replaced.
	 */
	public void moveFile(String from, String to) throws IOException {
		File source = new File(from);
		File target = new File(to);
		File parent = target.getParentFile();
		// If the folders cannot be made, the rename below fails and the FileOutputStream then
		// throws, so the IOException reaches the caller.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (source.renameTo(target)) {
			return;
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 only at end of stream, and each write passes only the bytes just
				// read, so a short last chunk adds no stale bytes from the buffer.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Reached only when the copy and both closes finished without throwing, so a failed copy
		// keeps the source file.
		source.delete();
	}

	public void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * Deletes a file, or a folder together with everything inside it. A missing file is ignored.
	 */
	public static void deleteFile(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion; a
		// folder's children are deleted before the folder itself.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
