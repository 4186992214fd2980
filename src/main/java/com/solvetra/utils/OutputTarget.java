/*
 * Holds one body destination for HttpClient. openStream starts an attempt, clearing the builder or
 * truncating the file, and finish closes it. For a string target, the bytes are decoded only in
 * finish.
 */
package com.solvetra.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Where HttpClient writes a body: a StringBuilder or a file. The stream is opened anew for every
 * attempt, and finish() hands over what the attempt wrote.
 */
public class OutputTarget {
  private final HttpClient client;
  private final StringBuilder str;
  private final File file;
  /**
   * The current attempt's stream, null between attempts.
   */
  private OutputStream stream;

  public OutputTarget(HttpClient client, StringBuilder str) {
    this.client = client;
    this.str = str;
    this.file = null;
  }

  public OutputTarget(HttpClient client, File file) {
    this.client = client;
    this.str = null;
    this.file = file;
  }

  public OutputStream openStream() throws IOException {
    if (str != null) {
      // Drops text that an earlier attempt's finish appended, so the builder holds only the last
      // attempt's body.
      str.setLength(0);
      stream = new ByteArrayOutputStream();
    } else {
      // FileOutputStream truncates the file, so a retry starts from empty.
      stream = new FileOutputStream(file);
    }
    return stream;
  }

  public void finish() {
    // finish without a prior openStream, or called twice, does nothing.
    if (stream == null) {
      return;
    }
    try {
      if (str != null) {
        // The whole body is decoded at once, so multi-byte UTF-8 characters split across reads
        // stay intact.
        str.append(new String(((ByteArrayOutputStream) stream).toByteArray(), StandardCharsets.UTF_8));
      }
      stream.close();
    } catch (IOException e) {
      Log.e("HttpClient", "close output failed", e);
    }
    // Reset even when close failed, so the next attempt must open a new stream.
    stream = null;
  }
}
