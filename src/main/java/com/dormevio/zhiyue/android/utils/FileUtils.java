package com.dormevio.zhiyue.android.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		// listFiles gives null for a directory it cannot read, which then counts as 0 bytes.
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
		// Children go first because File.delete fails on a non-empty directory; for a plain file
		// listFiles is null.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * in 的全部内容写进 out，然后关闭 in
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			// out is neither flushed nor closed here; the caller owns it.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
