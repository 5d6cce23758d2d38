/*
 * Replaces the native ghca-jni library when a newer one is listed. The constructor loads the map
 * from ParseXmlToMap. downloadSo compares the listed version with the loaded library's version and
 * sets the URL and save path. Only then does it start a thread that streams the file to a
 * temporary name and renames it.
 */
package com.solnezo.MobelWlan;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class DownLoadSo {

	private String mSavePath = "";
	private String mSoUrl = "";
	private HashMap<String, String> mHashMap;
	final int TIMEOUT = 1000;
	/* 上下文对象 */
	private Context mContext;
	public DownLoadSo(Context context) {
		mContext = context;
		mHashMap = ParseXmlToMap.GetXmlInfo();	
	}

	private boolean isUpdate() {
		if (mHashMap == null) {
			return false;
		}
		String soVersion = mHashMap.get("SOVersion");
		// Drops the first two characters and reads the rest as hexadecimal, so "0x0102" gives 258.
		// That is compared with GhcaJni.getVersion().
		int WebVersionCode = Integer.parseInt(soVersion.substring(2), 16);
		int CurrentCode = GhcaJni.getVersion();
		if (CurrentCode < WebVersionCode) {
			return true;
		}
		return false;
	}

	public void downloadSo() {
		
		if(!isUpdate()){
			return;
		}
		
		getDownUrl();
		// Both fields must be set before the thread starts, because the thread reads them.
		mSavePath= getSoFilePath();
		new downloadSoThread().start();
	}

	// 获取应用lib目录
	private String getSoFilePath() {
		// Takes the parent of the files directory and appends "/lib", so "/data/data/pkg/files"
		// becomes "/data/data/pkg/lib".
		File dir = mContext.getFilesDir();
		String dirPath = dir.getAbsolutePath();
		Log.e("GhcaJFile",dirPath);
		
		int nflag = dirPath.lastIndexOf("/");
		
		String path = dirPath.substring(0,nflag) + "/lib" ;
		
		return path;
	}

	private void getDownUrl() {
		if (mHashMap != null) {
			mSoUrl = mHashMap.get("SOurl");
		}
	}

	private class downloadSoThread extends Thread {
		public void run() {
			// The download runs only when external storage reports MEDIA_MOUNTED. Otherwise
			// nothing happens. Connecting waits up to 1000 ms and reading up to 3000 ms.
			try {
				// 判断存储卡是否已挂载
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					URL url = new URL(mSoUrl);
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT * 3);
					conn.connect();
					InputStream is = conn.getInputStream();					
					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last level of the path.
						file.mkdir();
					}
					// 先下载到临时文件，下载完整后才替换原有的库
					File soFile = new File(mSavePath, "libghca-jni.so.part");
					FileOutputStream fos = new FileOutputStream(soFile);
					try {
						byte buf[] = new byte[1024];
						int numread;
						while ((numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
						}
					} finally {
						fos.close();
						is.close();
						conn.disconnect();
					}
					// The rename happens only after the stream has been fully read and the file
					// closed.
					soFile.renameTo(new File(mSavePath, "libghca-jni.so"));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
