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
      this.screen.load(Resources2.getPrimaryData());
      this.screen.load(Resources2.getSecondaryData());
      this.screen.open(13, -1);
   }
}
