/*
 * Caches strings on disk under getCacheDir()/ACache, one file per key. The file is named by the
 * hex MD5 of the key. put writes the expiry time, a newline and the value. getAsString reads the
 * whole file, compares that first line with the current time and returns the rest.
 */
package com.belmedor.areabusassistant.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 带有效期的文本缓存，存于应用缓存目录，每个键一个文件，首行为过期时间（毫秒）
 */
public class ACache {
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	/**
	 * @param saveTime 有效期，秒
	 */
	public void put(String key, String value, int saveTime) {
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(file(key));
			// Example: saveTime 60 stores currentTimeMillis plus 60000. The 1000L keeps the
			// multiplication in long arithmetic, so large saveTime values do not overflow int.
			out.write((System.currentTimeMillis() + saveTime * 1000L + "\n" + value).getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 过期或没有时返回 null，过期的同时删除
	 */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			String text = new String(data, "UTF-8");
			// Only the first newline splits the text, so a value may itself contain newlines.
			int split = text.indexOf('\n');
			// A current time equal to the expiry still counts as valid; only a later time expires
			// the entry.
			if (System.currentTimeMillis() > Long.parseLong(text.substring(0, split))) {
				file.delete();
				return null;
			}
			return text.substring(split + 1);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File file(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// Signum 1 treats the digest as a positive number. toString(16) drops leading zeros,
			// so a name can be shorter than 32 characters but is still one per key.
			return new File(dir, new BigInteger(1, md5).toString(16));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
