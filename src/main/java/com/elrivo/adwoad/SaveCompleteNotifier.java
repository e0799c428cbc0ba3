/*
 * Runs on the web view's thread and calls the page's adwoSaveToAlbumComplete JavaScript function
 * through the owning task's client.
 */
package com.elrivo.adwoad;

final class SaveCompleteNotifier implements Runnable {	
     
    public final void run()
    {
      owner.owner.adWebView.loadUrl("javascript:adwoSaveToAlbumComplete();");
    }
    private SaveImageTask owner;
    
    SaveCompleteNotifier(SaveImageTask saveImageTask)
    { 
      this.owner = saveImageTask;
    }
}
