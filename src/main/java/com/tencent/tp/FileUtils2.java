/*
 * Static path and file helpers built on java.io.File and Android storage locations. Paths are
 * split only at their last '/'. Internal paths come from the app files directory, and external
 * ones from primary external storage when it is mounted. The results of File.delete, renameTo and
 * mkdirs are not checked, and a missing file gives false, 0 or an empty array.
 */
package com.tencent.tp;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileUtils2 {
	public static String getDataDirParent(Context context) {
		// The decoded name is resolved under getFilesDir and only its parent is kept, e.g.
		// "/a/files/n" gives "/a/files".
		String dataDir = getFilePathOrNull(context, StringUtils.decode("ohk"));
		if (dataDir != null) {
			return getParentPath(dataDir);
		}
		return null;
	}

	public static String getFilePath(Context context, String fileName)
			throws IOException {
		File file = new File(context.getFilesDir(), fileName);
		return file.getAbsolutePath();
	}

	public static void moveFile(String srcPath, String dstPath)
			throws IOException {
		File srcFile = new File(srcPath);
		File dstFile = new File(dstPath);
		// The destination is removed before the rename, and neither call's boolean result is
		// checked.
		if (dstFile.exists()) {
			dstFile.delete();
		}
		srcFile.renameTo(dstFile);
	}

	public static boolean fileExists(String path) throws IOException {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns true only when the length equals size exactly. A size below 1 always gives
	 * false.
	 */
	public static boolean fileHasSize(String path, int size)
			throws IOException {
		if (size < 1) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			// size is widened to long for the comparison; a missing file falls through to false.
			if (file.length() == size) {
				return true;
			}
		}
		return false;
	}

	public static String getFilePathOrNull(Context context, String fileName) {
		try {
			return getFilePath(context, fileName);
		} catch (IOException e) {
			return null;
		}
	}

	public static String getParentPath(String path) {
		// Examples: "/a/b/c.txt" gives "/a/b", "c.txt" with no slash comes back unchanged, and
		// "/c.txt" gives "" because the index is 0.
		int index = path.lastIndexOf("/");
		if (index > -1) {
			return path.substring(0, index);
		}
		return path;
	}

	public static boolean isExternalStorageMounted(Context context) {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	public static String getExternalStorageRoot(Context context)
			throws IOException {
		if (!isExternalStorageMounted(context)) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getStoragePath(Context context, String name)
			throws IOException {
		String path = null;
		// When storage is not mounted, the name is resolved under the internal files directory;
		// when it is mounted, e.g. "x" becomes "<external root>/x".
		if (!isExternalStorageMounted(context)) {
			path = getFilePath(context, name);
		} else {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ name;
		}
		return path;
	}

	public static String getFileName(String path) {
		// Examples: "/a/b/c.txt" gives "c.txt", and a trailing slash as in "/a/b/" gives "".
		int index = path.lastIndexOf("/");
		if (index > -1) {
			path = path.substring(index + 1, path.length());
		}
		return path;
	}

	public static String getExternalFilesParent(Context context)
			throws IOException {
		if (isExternalStorageMounted(context)) {
			// The last path segment is dropped, e.g. ".../Android/data/pkg/files" becomes
			// ".../Android/data/pkg".
			String externalFilesPath = context.getExternalFilesDir(null)
					.getPath();
			return externalFilesPath.substring(0,
					externalFilesPath.lastIndexOf('/'));
		}
		return null;
	}

	public static void makeParentDirs(String fullPath) throws IOException {
		// With no '/' in fullPath, getParentPath returns it unchanged, so fullPath itself is
		// created as a directory.
		String dir = getParentPath(fullPath);
		ensureDir(dir);
	}

	public static void deleteFile(String fullPath) throws IOException {
		File file = new File(fullPath);
		if (file.exists()) {
			file.delete();
		}
	}

	public static void deleteFileQuietly(String fullPath) {
		try {
			deleteFile(fullPath);
		} catch (IOException e) {
		}
	}

	public static String[] listFileNames(String fullPath) throws IOException {
		ArrayList<String> array = new ArrayList<String>();
		File root = new File(fullPath);
		// listFiles returns null when the path is not a readable directory, which gives an empty
		// array; names come back in the order listFiles returns them.
		File[] files = root.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String name = files[i].getName();
				array.add(name);
			}
		}
		return array.toArray(new String[array.size()]);
	}

	public static long getFileSize(String fullPath) throws IOException {
		File f = new File(fullPath);
		if (f.exists()) {
			return f.length();
		}
		// A missing file reports 0, the same as an empty file.
		return 0;
	}

	private static void ensureDir(String path) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			// mkdirs also creates any missing ancestor directories.
			dir.mkdirs();
		}
	}
}
