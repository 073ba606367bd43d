package com.dormevio.zhiyue.android.utils;

import java.io.File;

public class FileUtils {

	/**
	 * 文件或目录（递归）占用的字节数；null 或不存在时为 0
	 */
	public static long getLength(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long len = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				len += getLength(child);
			}
		}
		return len;
	}

	/**
	 * 删除文件或目录（递归）；null 或不存在时什么都不做
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
