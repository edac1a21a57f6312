package com.tb.fuliba;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import server.LocalServer;

/**
 * Robolectric creates this in place of App (it looks for "Test" + the manifest's application
 * class). Before App starts it plays the phone's part: the manifest's permissions are granted,
 * the telephony service has a device and subscriber id, and http.agent is set as Android sets it;
 * the replacement server is started and MyHttpUtils' base URLs point at it.
 */
public class TestApp extends App {
	/**
	 * Static so the tests can reach it; each onCreate stops the previous one before starting
	 * another.
	 */
	public static LocalServer server;

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000001");
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
		// A mounted card (a fresh folder each test), as a phone has.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			if (server != null) {
				server.stop();
			}
			server = new LocalServer();
		} catch (IOException e) {
			// Wrapped because onCreate cannot throw a checked exception.
			throw new RuntimeException(e);
		}
		server.pointApp();
		// Last, so App's own start already sees the granted permissions, the ids, the mounted card
		// and the server URLs.
		super.onCreate();
	}
}
