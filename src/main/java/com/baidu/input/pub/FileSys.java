package com.baidu.input.pub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** File helpers of the network code (only the member it calls). */
public final class FileSys {
  private FileSys() {
  }

  /** @return the file's bytes, or null when it can't be read; the caller passes false for the flag. */
  public static byte[] open(String path, boolean flag) {
    if (path == null) {
      return null;
    }
    try {
      return Files.readAllBytes(new File(path).toPath());
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }
}
