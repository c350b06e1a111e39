/*
 * Keeps downloaded text files under a cache folder inside the app's private files directory,
 * addressed by paths relative to that folder. Every method builds its path through
 * getLocalCacheFile, so reads, writes, existence checks and the recursive clear all share one
 * root. Reads and writes use UTF-8. They report failure by logging and returning null or false,
 * and never let an IOException reach the caller.
 */
package jp.dorravel.framework.maidengine.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import jp.dorravel.framework.maidengine.util.log.AppLog;

/**
 * アプリのfilesDir/cache/ 以下にダウンロードしたファイルを保存します。
 * パスは cache/ からの相対パスです(例: story/1/resource_list.json)。
 */
public class Storage {

	private static final String CACHE_DIR = "cache";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * キャッシュファイルを返します。存在しなくてもFileを返します。
	 */
	public static File getLocalCacheFile(Context context, String path) {
		// Nothing is created on disk here; the File is only a name, e.g.
		// story/1/resource_list.json maps to filesDir/cache/story/1/resource_list.json.
		return new File(new File(context.getFilesDir(), CACHE_DIR), path);
	}

	public static boolean hasLocalCache(Context context, String path) {
		// isFile rather than exists, so a directory with the same name counts as no cache.
		return getLocalCacheFile(context, path).isFile();
	}

	/**
	 * キャッシュファイルをUTF-8で読込みます。
	 * @return 内容。ファイルがない、または読めない場合はnull。
	 */
	public static String slurpLocalCache(Context context, String path) {
		File file = getLocalCacheFile(context, path);
		// A missing file and a directory both give null, the same result as a read error, so
		// callers cannot tell these cases apart.
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			// Reads in 8 KB chunks until end of stream and decodes the bytes only once at the end,
			// so a multi-byte UTF-8 character split across two chunks is still decoded whole.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return new String(out.toByteArray(), UTF_8);
		} catch (IOException e) {
			AppLog.loge(2, "[storage] read failed %s : %s", path, e.getMessage());
			return null;
		} finally {
			// Runs on every path, including when FileInputStream itself threw and in is still
			// null.
			close(in);
		}
	}

	/**
	 * 文字列をUTF-8でキャッシュに保存します。途中のディレクトリは作成します。
	 * @return 保存できたらtrue。
	 */
	public static boolean saveLocalCache(Context context, String path, String data) {
		File file = getLocalCacheFile(context, path);
		File dir = file.getParentFile();
		// Both tests are needed because mkdirs returns false when the folder already exists, so it
		// is only called for a missing folder.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			AppLog.loge(2, "[storage] mkdirs failed %s", dir.getPath());
			return false;
		}
		OutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so a save replaces the whole previous
			// content.
			out = new FileOutputStream(file);
			out.write(data.getBytes(UTF_8));
			return true;
		} catch (IOException e) {
			AppLog.loge(2, "[storage] write failed %s : %s", path, e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	/**
	 * キャッシュをすべて削除します。
	 */
	public static void clearCache(Context context) {
		delete(new File(context.getFilesDir(), CACHE_DIR));
	}

	private static void delete(File file) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children go first because a directory must be empty before it can be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// The result is ignored, so clearCache removes what it can and reports nothing.
		file.delete();
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				// Errors on close are swallowed so they cannot replace the result or exception of
				// the read or write that used the stream.
				closeable.close();
			} catch (IOException e) {
				// 例外は無視する
			}
		}
	}
}
