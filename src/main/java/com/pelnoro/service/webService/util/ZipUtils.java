package com.pelnoro.service.webService.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	/**
	 * Unpacks the zip file into outDir, keeping its folders.
	 *
	 * @return false when the zip could not be read or written out
	 */
	public static boolean UnZipFolder(String zipPath, String outDir) {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
				File file = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					for (int count; (count = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, count);
					}
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the file name without its folder and extension: ".../app1.zip" gives "app1"
	 */
	public static String getFileName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
