/*
 * Stand-in for the native library libghca-jni.so and the portal's authentication server behind it
 * (a sign-in service, not rebuilt): a Robolectric shadow of GhcaJni, registered in
 * robolectric.properties. It answers from the accounts in stubs/portal-accounts and its own state,
 * marks the client online or offline on the running WlanGateway, and answers -2 (no network) when no
 * gateway runs. scan() plays the phone that scans a QR code; only tests and the example call it.
 */
package com.solnezo.MobelWlan;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/* in the instrumented package itself: left as it is, or its __staticInitializer__ would be doubled */
@DoNotInstrument
@Implements(GhcaJni.class)
public class ShadowGhcaJni {
	/** the installed library's version; stubs/www/update.example offers 0x0101 */
	private static final int VERSION = 0x0100;
	private static volatile String error = "";
	private static int lastSocket;
	/** the QR content of each open socket */
	static final Map<Integer, String> sessions = new ConcurrentHashMap<>();
	/** what each QR session returns: "" until scanned, then the account's "name:user type" */
	private static final Map<String, String> replies = new ConcurrentHashMap<>();

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** name, password, user type, verification code; null for an unknown name */
	private static String[] account(String name) {
		try {
			for (String line : Files.readAllLines(Paths.get("stubs/portal-accounts"))) {
				String[] fields = line.trim().split("\\s+");
				if (!line.startsWith("#") && fields[0].equals(name)) {
					return fields;
				}
			}
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** the running gateway; null, with the reason for getConErrorInfo, when none runs */
	private static WlanGateway reachGateway() {
		WlanGateway gateway = WlanGateway.running;
		if (gateway == null) {
			error = "timed out: the portal does not answer";
		}
		return gateway;
	}

	private static synchronized int signIn(String name, String pwd, String code) {
		WlanGateway gateway = reachGateway();
		if (gateway == null) {
			return -2;
		}
		String[] account = account(name);
		if (account == null || !account[1].equals(pwd)) {
			error = "wrong name or password";
			return -1;
		}
		if (code != null && !account[3].equals(code)) {
			error = "wrong verification code";
			return -3;
		}
		gateway.online = true;
		return 0;
	}

	@Implementation
	protected static int login(String UserId, String Passwd, String ClientIp, String ServerAddr,
			String ClientVer, String SysVer, String Model, String Baseband, String Screen,
			String Imei, String PhoneNo, Object obj) {
		return signIn(UserId, Passwd, null);
	}

	@Implementation
	protected static int codeLogin(int islogin, String Vercode, String UserId, String Passwd,
			String ClientIp, String ServerAddr, String ClientVer, String SysVer, String Model,
			String Baseband, String Screen, String Imei, String PhoneNo, Object obj) {
		return signIn(UserId, Passwd, Vercode);
	}

	@Implementation
	protected static synchronized int logout(String ServerAddr, Object obj) {
		WlanGateway gateway = reachGateway();
		if (gateway == null) {
			return -2;
		}
		if (!gateway.online) {
			error = "no client is online";
			return -1;
		}
		gateway.online = false;
		return 0;
	}

	@Implementation
	protected static String getConErrorInfo() {
		return error;
	}

	@Implementation
	protected static String qryUserType(String ServerAddr, String UserId) {
		String[] account = account(UserId);
		return account == null ? "" : account[2];
	}

	@Implementation
	protected static String checkVercode(String ServerAddr, String UserId, String Vercode) {
		String[] account = account(UserId);
		return account != null && account[3].equals(Vercode) ? account[0] + ":" + account[2] : null;
	}

	@Implementation
	protected static synchronized int newSocket() {
		return ++lastSocket;
	}

	@Implementation
	protected static String qrcodeInit(String ServerAddr, String data, int socketfd) {
		String content = "http://" + ServerAddr + "/qrcode?data=" + data + "&session="
				+ UUID.randomUUID();
		sessions.put(socketfd, content);
		replies.put(content, "");
		return content;
	}

	@Implementation
	protected static String receiveData(String ServerAddr, int ping, int socketfd) {
		String content = sessions.get(socketfd);
		return content == null ? "" : replies.get(content);
	}

	@Implementation
	protected static String closeQrSocket(int socketfd) {
		String content = sessions.remove(socketfd);
		if (content != null) {
			replies.remove(content);
		}
		return "";
	}

	@Implementation
	protected static int getVersion() {
		return VERSION;
	}

	/** the phone of account name scans qrContent; false when no open session shows it */
	public static boolean scan(String qrContent, String name) {
		String[] account = account(name);
		if (account == null || !replies.containsKey(qrContent)) {
			return false;
		}
		replies.put(qrContent, account[0] + ":" + account[2]);
		return true;
	}
}
