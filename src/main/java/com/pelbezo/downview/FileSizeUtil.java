/*
 * Measures a file, or a folder with everything under it, in bytes and converts the total to the
 * unit named by a SIZETYPE constant.
 */
package com.pelbezo.downview;

import java.io.File;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	public static final int SIZETYPE_B = 1;
	public static final int SIZETYPE_KB = 2;
	public static final int SIZETYPE_MB = 3;
	public static final int SIZETYPE_GB = 4;

	/**
	 * 文件或文件夹（含其下所有文件）的大小，按 sizeType 换算为 B、KB、MB 或 GB
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		return formatFileSize(getSize(new File(filePath)), sizeType);
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}

	private static double formatFileSize(long size, int sizeType) {
		// For example, 1536 bytes with SIZETYPE_KB gives 1.5. SIZETYPE_B or any other number
		// returns the bytes unchanged.
		switch (sizeType) {
		case SIZETYPE_KB:
			return size / 1024.0;
		case SIZETYPE_MB:
			return size / 1048576.0;
		case SIZETYPE_GB:
			return size / 1073741824.0;
		default:
			return size;
		}
	}
}
