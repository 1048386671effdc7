/*
 * Reads GBK-encoded text into a String. readFile opens a path, hands the stream to readStream, and
 * closes the file afterwards.
 */
package com.dramevik.xiaoshuang.tool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 以 GBK 编码读取文本的工具类
 */

public class TextFileReader {
  public static String readStream(InputStream input) {
    InputStreamReader isr;
    try {
      // A failure to create the reader returns "" before any reading starts.
      isr = new InputStreamReader(input,"gbk");
    } catch (Exception e1) {
      return "";
    }
    BufferedReader reader = new BufferedReader(isr);
    StringBuffer sbuf = new StringBuffer("");
    String line = "";
    try {
      // Each line gets "\n" appended, so the result ends with a newline and CRLF becomes LF:
      // "a\r\nb" gives "a\nb\n".
      while ((line = reader.readLine()) != null) {
        sbuf.append(line);
        sbuf.append("\n");
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // readStream leaves the stream open, so the caller must close it, as readFile does.
    return sbuf.toString();
  }

  public static String readFile(String path) {
    File file = new File(path);
    FileInputStream input = null;
    try {
      input = new FileInputStream(file);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    // If the file is missing, input stays null and readStream returns "".
    try {
      return readStream(input);
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
