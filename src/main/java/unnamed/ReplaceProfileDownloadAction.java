/*
 * Restarts a profile download: when run, it drops any upload and download in progress, in that
 * order, and asks the manager to look up account again with the stored flags.
 */
package unnamed;

class ReplaceProfileDownloadAction implements Action {

   final ConnectionManager manager;
   final String account;
   final boolean currentAccount;
   final boolean full;


   ReplaceProfileDownloadAction(ConnectionManager manager, String account, boolean currentAccount, boolean full) {
      this.manager = manager;
      this.account = account;
      this.currentAccount = currentAccount;
      this.full = full;
   }

   /**
    * Clears the running transfer and starts the profile download of account.
    */
   public void onAction() {
      this.manager.clearUpload();
      this.manager.clearDownload();
      // lookupAccount takes full before currentAccount, the reverse of the constructor's order.
      this.manager.lookupAccount(this.account, this.full, this.currentAccount);
   }
}
