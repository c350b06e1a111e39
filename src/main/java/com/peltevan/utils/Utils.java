/*
 * Static helpers shared by the SDK, holding no state except the private preferences file named by
 * PREFERENCES. MD5 and toHex give the lower-case hex used both for the device id and for file
 * checks. getGuid, getValue and saveValue share that preferences file, and an empty string there
 * counts as a missing key. Failing I/O mostly ends in a log line and an empty or partial result
 * rather than an exception.
 */
package com.peltevan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
	/** The SDK's optional JSON config in the app's assets (e.g. {"channel":"..."}). */
	private static final String SDK_CONFIG = "mtsdk_config.json";
	private static final String PREFERENCES = "mtsdk";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Lower-case hex MD5 of the string's UTF-8 bytes. */
	public static String MD5(String str) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			// Java always supports MD5 and UTF-8, so the checked exception is only rethrown as an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/** Lower-case hex MD5 of the file's content, "" when it cannot be read. */
	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// The file is read in 8 KB blocks, so large files are never held whole in memory.
			byte[] buffer = new byte[8 * 1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			return toHex(digest.digest());
		} catch (Exception e) {
			Log.e("MTSDK", "getFileMD5 " + file + ": " + e);
			// A missing or unreadable file gives "", which never equals a real 32-character
			// digest.
			return "";
		} finally {
			close(in);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Each byte gives two hex digits, high nibble first; the mask drops the sign, so -1
			// (0xff) gives "ff".
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}

	/** The SDK's JSON config text from the assets, "" when there is none. */
	public static String readSDKConfig(Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(SDK_CONFIG);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Any IOException, a missing asset included, returns "", and text that was partly read
			// is dropped.
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			close(in);
		}
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getValue(Context context, String key) {
		// A key that was never saved reads as "".
		return preferences(context).getString(key, "");
	}

	public static void saveValue(Context context, String key, String value) {
		// apply writes to disk in the background, but a read right after it already sees the new
		// value from memory.
		preferences(context).edit().putString(key, value).apply();
	}

	/** Deletes the file, or the folder with everything in it. */
	public static void delete(File file) {
		// listFiles returns null for a plain file, which ends the recursion; children are deleted
		// first because a folder must be empty before it can go.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Unpacks the zip file into the folder dir. */
	public static void unZip(String zip, String dir) {
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			byte[] buffer = new byte[8 * 1024];
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made for file entries whose folder entry did not come before
				// them.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int n;
					// in.read stops at the end of the current entry, so each file gets only its
					// own bytes.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} catch (IOException e) {
			// On an error, the files already unpacked stay where they are.
			Log.e("MTSDK", "unZip " + zip + ": " + e);
		} finally {
			close(in);
		}
	}

	/** A stable id of this device, made from Build's fields. */
	public static String getDeviceId() {
		// The fields are joined with no separator and then hashed, so the id is always 32 hex
		// characters and changes when any field changes.
		return MD5(Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT + Build.FINGERPRINT);
	}

	/** A guid made once per channel and kept in the SDK's preferences. */
	public static String getGuid(Context context, String channel) {
		String guid = getValue(context, "guid_" + channel);
		// An empty stored value counts as missing, so a new guid replaces it.
		if (guid.equals("")) {
			guid = UUID.randomUUID().toString();
			saveValue(context, "guid_" + channel, guid);
		}
		return guid;
	}

	public static void clearGuid(Context context, String channel) {
		// After this call, the next getGuid for the same channel makes and stores a new guid.
		preferences(context).edit().remove("guid_" + channel).apply();
	}

	/** The first non-loopback IPv4 address of this device, "" when there is none. */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Loopback and IPv6 addresses are skipped; the first match in the order the
					// interfaces are listed wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Log.e("MTSDK", "getLocalIpAddress: " + e);
		}
		return "";
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
