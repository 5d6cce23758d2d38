/*
 * Stores and loads whole text files in the app's private storage as UTF-8 strings. WriteToFile
 * overwrites a file with one string, and ReadFromFile returns it, or null when it cannot be opened
 * or read.
 */
package com.solnezo.MobelWlan;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用私有文件的读写
 */
public class FileOption {

	/* 以content替换文件的内容 */
	public static void WriteToFile(String content, String fileName, Context context) {
		try {
			// MODE_PRIVATE truncates an existing file rather than appending, so each call replaces
			// the old content.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(content.getBytes("UTF-8"));
			fos.close();
		} catch (IOException e) {
			// A failed write is only printed, and the caller gets no sign of it.
			e.printStackTrace();
		}
	}

	/* 返回文件的内容，无法读取时返回null */
	public static String ReadFromFile(String fileName, Context context) {
		try {
			FileInputStream fis = context.openFileInput(fileName);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte buf[] = new byte[1024];
			int numread;
			// Copies in 1024-byte chunks until read returns -1; a 2500-byte file takes 1024, 1024
			// and 452.
			while ((numread = fis.read(buf)) != -1) {
				bos.write(buf, 0, numread);
			}
			fis.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			// A file never written fails to open, so it gives null, not "".
			return null;
		}
	}
}
