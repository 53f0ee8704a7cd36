package unnamed;

class KeepProfileDownloadAction implements Action {

   final ConnectionManager manager;


   KeepProfileDownloadAction(ConnectionManager manager) {
      this.manager = manager;
   }

   /**
    * Hides the busy dialog and leaves the running transfer.
    */
   public void onAction() {
      GameEngine.hideDialog();
   }
}
