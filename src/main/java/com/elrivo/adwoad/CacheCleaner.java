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
	if (len > AdConfig.maxCacheFiles) {
          // Only the first len - maxCacheFiles sorted files are deleted; with 25 files and a limit
          // of 20, five go.
          Arrays.sort(files, new CacheFileComparator());
          for(int i=0; i < len - AdConfig.maxCacheFiles; i++) {
	    File toDelFile = files[i];
	    AdStorage.deleteFile(toDelFile);
	  }
	}
   
	File cacheDir = new File(AdConfig.mediaCacheDir);
	File[] listFiles = cacheDir.listFiles();
	int r, j = listFiles.length;
	for (r = 0; r < j; r++)
	{
	  File cacheFile = listFiles[r];
	  String absolutePath = cacheFile.getAbsolutePath();
	  // Each .tmp file marks an unfinished download, which is restarted from its saved info.
	  if (absolutePath.endsWith(".tmp"))
	  {
		   String pk = AdStorage.readDownloadInfo(this.context,absolutePath);//取得下载信息
		   if (pk != null)
		   {
		     try
		     {
		       Log.e("Adwo", "Unfinished Url-->" + pk);
		       // Saved info holds six fields split on ",,,"; a malformed entry is caught below and
		       // skipped.
		       String arr[] = pk.split(",,,");
		       String pl = arr[0];
		       boolean pm = arr[1].equals("0") ? false : true;
		       int pn = Integer.parseInt(arr[2]);
		       boolean po = arr[3].equals("0") ? false : true;
		       String pp = arr[4];
		       short pq = arr[5].equals("0") ? 0 : Short.parseShort(arr[5]);
		  
		       AdStorage.download(pl, this.context, pm, pn, po, pp,pq);
		      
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
