/*
 * Trims the media cache and restarts unfinished downloads in the background. If the cache
 * directory exists, it sorts the files CacheFileFilter accepts with CacheFileComparator and
 * deletes the first ones until at most AdConfig.maxCacheFiles remain. It then reads the saved
 * download info for each .tmp file and passes it to AdStorage.download. A missing directory is
 * only created.
 */
package com.elrivo.adwoad;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

final class CacheCleaner implements Runnable
{
  private final Context context;
  
  CacheCleaner(Context context)
  {
    this.context = context;
  }
    public final void run()
    {
      File mediaCacheFile = new File(AdConfig.mediaCacheDir);
      if (mediaCacheFile.exists()) {
        File[] files = (mediaCacheFile.listFiles(new CacheFileFilter(this)));
	int len = files.length;
	// Example: with 12 matching files and a limit of 10, indices 0 and 1 are deleted.
	if (len > AdConfig.maxCacheFiles) {
          Arrays.sort(files, new CacheFileComparator());
          for(int i=0; i < len - AdConfig.maxCacheFiles; i++) {
	    File toDelFile = files[i];
	    AdStorage.deleteFile(toDelFile);
	  }
	}
   
	File cacheDir = new File(AdConfig.mediaCacheDir);
	File[] listFiles = cacheDir.listFiles();
	int i, count = listFiles.length;
	for (i = 0; i < count; i++)
	{
	  File cacheFile = listFiles[i];
	  String absolutePath = cacheFile.getAbsolutePath();
	  if (absolutePath.endsWith(".tmp"))
	  {
		   String info = AdStorage.readDownloadInfo(this.context,absolutePath);//取得下载信息
		   if (info != null)
		   {
		     try
		     {
		       Log.e("Adwo", "Unfinished Url-->" + info);
		       // The info holds six fields split by ",,,": url, notify flag, ad id, install flag,
		       // folder and type. A value of "0" means false or zero.
		       String fields[] = info.split(",,,");
		       String url = fields[0];
		       boolean notify = fields[1].equals("0") ? false : true;
		       int adId = Integer.parseInt(fields[2]);
		       boolean install = fields[3].equals("0") ? false : true;
		       String folder = fields[4];
		       short type = fields[5].equals("0") ? 0 : Short.parseShort(fields[5]);
		  
		       AdStorage.download(url, this.context, notify, adId, install, folder,type);
		      
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		    }
		  }
	    }
	 }
		  
      } else {
        mediaCacheFile.mkdirs();
      }
    }
}
