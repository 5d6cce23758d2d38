package com.solnezo.MobelWlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class DownLoadSoTest extends PhoneTestBase {

	private File savedLibrary() {
		return new File(context.getFilesDir().getParentFile(), "lib/libghca-jni.so");
	}

	@Test
	public void newerLibraryIsSavedBesideFiles() throws Exception {
		byte[] served = Files.readAllBytes(Paths.get("stubs/www/update.example/libghca-jni.so"));
		new DownLoadSo(context).downloadSo();
		File so = savedLibrary();
		waitUntil(() -> so.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(so.toPath()));
	}

	@Test
	public void nothingIsSavedWithoutTheUpdateServer() throws Exception {
		gateway.close();
		assertNull(ParseXmlToMap.GetXmlInfo());
		new DownLoadSo(context).downloadSo();
		assertFalse(savedLibrary().exists());
	}
}
