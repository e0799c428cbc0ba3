package com.jallatix.android;

/**
 * One APK that JallaTixApkService downloads itself, without DownloadManager: its name, the file it is
 * saved as and the temporary file it is written to.
 */
final class DownloadTask extends DownloadMessage
{
  String name;
  String filePath;
  String tempFilePath;
}
