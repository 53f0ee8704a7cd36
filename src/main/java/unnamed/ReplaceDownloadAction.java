package unnamed;

class ReplaceDownloadAction implements Action {

   final ConnectionManager manager;
   final String key;


   ReplaceDownloadAction(ConnectionManager manager, String key) {
      this.manager = manager;
      this.key = key;
   }

   /**
    * Clears the running transfer and starts the download of key.
    */
   public void onAction() {
      this.manager.clearUpload();
      this.manager.clearDownload();
      this.manager.sendAccountLookup(this.key);
   }
}
