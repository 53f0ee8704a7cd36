package unnamed;

class AudioOptionBAction implements Action {

   final SettingsScreen screen;


   AudioOptionBAction(SettingsScreen screen) {
      this.screen = screen;
   }

   /**
    * Music is on exactly when the first choice is selected.
    */
   public void onAction() {
      GameEngine.musicEnabled = SettingsScreen.getMusicOption(this.screen).getSelectedIndex() == 0;
   }
}
