/*
 * Resolves names inside the app's private files directory and writes a string into a single-entry
 * ZIP archive.
 */
package org.quavilia.taxi42.mobile.driver.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
  public static File makeFile(Context ctx, String name) throws Exception {
    if (name == null || name.isEmpty()) throw new IllegalArgumentException("Empty file name");
    final File dir = ctx.getFilesDir();
    if (dir == null || !dir.exists()) throw new Exception("Files directory not available for application");
    // Only builds the path; no file is created or checked.
    return new File(dir, name);
  }

  public static void zipStringToFile(File dest, String str, String fileName) throws Exception {
    if (dest == null) throw new IllegalArgumentException("Specify dest file");
    if (str == null || str.isEmpty()) throw new IllegalArgumentException("Specify content");
    if (fileName == null || fileName.isEmpty()) throw new IllegalArgumentException("Specify entry file name");

    // Resources close in reverse order, so the ZIP stream finishes the archive before the file
    // stream closes; an existing dest is overwritten.
    try (FileOutputStream fos = new FileOutputStream(dest) ; ZipOutputStream zout = new ZipOutputStream(fos)) {
      ZipEntry ze = new ZipEntry(fileName);
      zout.putNextEntry(ze);
      // Content is stored as UTF-8 bytes.
      byte[] buf = str.getBytes("UTF-8");
      zout.write(buf);
      zout.flush();
    }
  }
}
