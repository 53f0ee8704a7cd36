package unnamed;

class KeepDownloadAction implements Action {

   final ConnectionManager manager;


   KeepDownloadAction(ConnectionManager manager) {
      this.manager = manager;
   }

   /**
    * Hides the busy dialog and leaves the running transfer.
    */
   public void onAction() {
      GameEngine.hideDialog();
   }
}
