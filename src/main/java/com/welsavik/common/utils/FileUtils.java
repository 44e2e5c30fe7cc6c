/*
 * Small file helpers: choose the app's storage directory (external files directory if present,
 * else internal), read a whole file into a String, and write a String or bytes to a file. Readers
 * and streams are closed in finally blocks, and I/O errors reach the caller.
 */
package com.welsavik.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

  /**
   * If the external files directory is available, return the directory followed by /, else return
   * the app directory, also followed by /.
   */
  public static String getFileDir(Context context) {
    if (isExternalFileDirAvailable(context)) {
      // The path carries a trailing "/" so callers can append a file name directly.
      return context.getExternalFilesDir(null).getPath() + "/";
    }
    return context.getFilesDir().toString() + "/";
  }

  private static boolean isExternalFileDirAvailable(Context context) {
    boolean result = false;
    try {
      // getExternalFilesDir returns null when shared storage is not mounted; any exception is
      // treated as unavailable as well.
      if (context.getExternalFilesDir(null) != null) {
        result = true;
      }
    } catch (Exception e) {
      // not available
    }
    return result;
  }

  public static String readFile(String path) throws IOException {
    return readFile(new FileReader(path));
  }

  public static String readFile(File file) throws IOException {
    return readFile(new FileReader(file));
  }

  /**
   * Adds the system line separator after every line, including the last, so "a" with no final
   * newline reads back as "a\n" and an empty file gives "". Closing the BufferedReader also closes
   * the given FileReader.
   */
  public static String readFile(FileReader fileReader) throws IOException {
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(fileReader);
      StringBuilder stringBuilder = new StringBuilder();
      String line, line_separator;
      line_separator = System.getProperty("line.separator");
      while ((line = reader.readLine()) != null) {
        stringBuilder.append(line);
        stringBuilder.append(line_separator);
      }
      return stringBuilder.toString();
    } catch (IOException e) {
      throw e;
    } finally {
      if (reader != null) reader.close();
    }
  }

  public static void writeFile(File file, String content) throws IOException {
    // FileWriter without the append flag truncates an existing file, and the text is written in
    // the platform default charset.
    FileWriter fstream = new FileWriter(file.getAbsoluteFile());
    BufferedWriter out = new BufferedWriter(fstream);
    try {
      out.write(content);
    } finally {
      out.close();
    }
  }

  public static void writeFile(File file, byte[] content) throws IOException {
    // Replaces any existing contents of the file.
    FileOutputStream fos = new FileOutputStream(file);
    try {
      fos.write(content);
    } finally {
      fos.close();
    }
  }
}
