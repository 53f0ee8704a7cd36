package unnamed;

class RefreshMenuAction implements Action {

   final SettingsScreen screen;


   RefreshMenuAction(SettingsScreen screen) {
      this.screen = screen;
   }

   /**
    * Clears the screen, adds the Play and Load buttons in that order, then sets no button focused.
    */
   public void onAction() {
      this.screen.clear();
      this.screen.addButton(Resources.getPrimaryButton());
      this.screen.addButton(Resources.getSecondaryButton());
      this.screen.setProperty(13, -1);
   }
}
