/*
 * Tests the library update. DownLoadSo fetches the library through the proxy that the gateway sets
 * and saves it as lib/libghca-jni.so under the app's data folder. The tests cover a full copy, no
 * copy without the update server, and no copy when the transfer stops partway.
 */
package com.solnezo.MobelWlan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class DownLoadSoTest extends PhoneTestBase {

	private File savedLibrary() {
		// The parent of the files folder is the app's data folder.
		return new File(context.getFilesDir().getParentFile(), "lib/libghca-jni.so");
	}

	@Test
	public void newerLibraryIsSavedBesideFiles() throws Exception {
		byte[] served = Files.readAllBytes(Paths.get("stubs/www/update.example/libghca-jni.so"));
		new DownLoadSo(context).downloadSo();
		File so = savedLibrary();
		// The download runs on its own thread, so this polls for up to 10 s until the file reaches
		// the served size.
		waitUntil(() -> so.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(so.toPath()));
	}

	@Test
	public void nothingIsSavedWithoutTheUpdateServer() throws Exception {
		gateway.close();
		// With the gateway closed, the update information cannot be fetched.
		assertNull(ParseXmlToMap.GetXmlInfo());
		new DownLoadSo(context).downloadSo();
		assertFalse(savedLibrary().exists());
	}

	@Test
	public void downloadCutOffHalfwayIsNotSaved() throws Exception {
		DownLoadSo update = new DownLoadSo(context);
		// the update server now sends the start of the library and then nothing more
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Points the proxy port at a socket the test answers by hand, so the next request
			// lands here instead of on the gateway.
			System.setProperty("http.proxyPort", String.valueOf(stalled.getLocalPort()));
			update.downloadSo();
			try (Socket phone = stalled.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.ISO_8859_1));
				// Reads and discards the request line and headers up to the blank line.
				while (!request.readLine().isEmpty()) {
				}
				// Announces 4096 body bytes but sends only 3, and keeps the socket open while the
				// test waits.
				phone.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\nELF".getBytes(StandardCharsets.ISO_8859_1));
				// Waits for every download thread to end, so the file check runs only after the
				// download has given up.
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					if (thread.getClass().getSimpleName().equals("downloadSoThread")) {
						thread.join();
					}
				}
			}
		}
		assertFalse(savedLibrary().exists());
	}
}
