/*
 * Stand-in for the WLAN's gateway with its captive portal, the update server and the web sites that
 * the code names: a small HTTP proxy on a free loopback port. A host with a folder under stubs/www is
 * served from its files; any other host is the web, which answers 200 while a client is online and
 * otherwise redirects (302) to the portal at the gateway's own loopback address. Constructing it
 * starts it and points http.proxyHost/http.proxyPort at it; close() stops it and leaves that setting,
 * so that with no gateway a request fails on loopback and never leaves the machine.
 */
package com.solnezo.MobelWlan;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WlanGateway implements Closeable {
	/** the gateway that runs now, null when none does */
	static volatile WlanGateway running;
	/** set by the portal (ShadowGhcaJni) when the client logs in, cleared when it logs out */
	volatile boolean online;
	private final ServerSocket server;

	public WlanGateway() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		running = this;
		Thread acceptor = new Thread(this::accept, "WlanGateway");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				new Thread(() -> answer(socket)).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void answer(Socket socket) {
		try (Socket s = socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			// "GET http://www.qq.com HTTP/1.1" through the proxy, "GET / HTTP/1.1" sent to the gateway itself
			URI target = URI.create(in.readLine().split(" ")[1]);
			for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			}
			String host = target.getHost() == null ? "portal.example" : target.getHost();
			String path = target.getPath().length() <= 1 ? "index.html" : target.getPath().substring(1);
			File site = new File("stubs/www", host);
			File file = new File(site, path);
			OutputStream out = s.getOutputStream();
			if (site.isDirectory() && file.isFile()) {
				reply(out, "200 OK", "", Files.readAllBytes(file.toPath()));
			} else if (site.isDirectory()) {
				reply(out, "404 Not Found", "", new byte[0]);
			} else if (online) {
				reply(out, "200 OK", "", ("<html><body>" + host + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				reply(out, "302 Found", "Location: http://127.0.0.1:" + server.getLocalPort() + "/\r\n", new byte[0]);
			}
		} catch (IOException | RuntimeException e) {
			// a client that hung up or sent no request line gets no answer
		}
	}

	private static void reply(OutputStream out, String status, String headers, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	@Override
	public void close() throws IOException {
		running = null;
		server.close();
	}
}
