package unnamed;

class RefreshMenuAction implements Action {

   final SettingsScreen screen;


   RefreshMenuAction(SettingsScreen screen) {
      this.screen = screen;
   }

   /**
    * Clears the screen, loads primary data before secondary data, then opens it.
    */
   public void onAction() {
      this.screen.clear();
      this.screen.addButton(Resources2.getPrimaryButton());
      this.screen.addButton(Resources2.getSecondaryButton());
      this.screen.setProperty(13, -1);
   }
}
