package unnamed;

class ConfirmCostAction implements Action {

   final ConnectionManager manager;
   final String content;


   ConfirmCostAction(ConnectionManager manager, String content) {
      this.manager = manager;
      this.content = content;
   }

   /**
    * Hides the cost dialog and sends the confirmed flag for content.
    */
   public void onAction() {
      GameEngine.hideDialog();
      this.manager.enableFlag(this.content);
   }
}
