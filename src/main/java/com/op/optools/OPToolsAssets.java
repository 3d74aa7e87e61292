/*
 * Walks the named asset zip entry by entry, making folders for directory entries and copying each
 * file entry under dirPath through one shared 8 KB buffer. Any exception stops the walk and
 * returns false, and files already written stay in place; true means every entry was written.
 */
package com.op.optools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.content.Context;

/**
 * Unzips a zip from the assets into a folder.
 */
public class OPToolsAssets {
	public static boolean opAssetsUnzip(Context context, String assetName, String dirPath) {
		try {
			File dir = new File(dirPath);
			ZipInputStream zip = new ZipInputStream(context.getAssets().open(assetName));
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				for (int n = zip.read(buffer); n != -1; n = zip.read(buffer)) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
			zip.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
