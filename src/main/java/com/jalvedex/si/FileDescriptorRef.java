package com.jalvedex.si;

import java.io.File;

/**
 * A file of the web cache, handed to whoever reads it.
 */
public class FileDescriptorRef {
  public final File file;

  public FileDescriptorRef(File file) {
    this.file = file;
  }
}
