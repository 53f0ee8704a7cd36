package unnamed;

class OpenHelpAction implements Action {

   final SettingsScreen screen;


   OpenHelpAction(SettingsScreen screen) {
      this.screen = screen;
   }

   /**
    * Only shows the change notice. The tutorial choice is read later by saveSettings.
    */
   public void onAction() {
      GameEngine.showMessage(AppContext.getInstance().changeNotice);
   }
}
