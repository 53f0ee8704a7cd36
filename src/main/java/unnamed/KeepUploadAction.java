package unnamed;

class KeepUploadAction implements Action {

   final ConnectionManager manager;


   KeepUploadAction(ConnectionManager manager) {
      this.manager = manager;
   }

   /**
    * Hides the busy dialog and leaves the running transfer.
    */
   public void onAction() {
      GameEngine.hideDialog();
   }
}
