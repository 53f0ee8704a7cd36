package unnamed;

/**
 * Sound is on exactly when the first choice is selected.
 */
class AudioOptionAction implements Action {

   final SettingsScreen screen;


   AudioOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.soundEnabled = SettingsScreen.getSoundOption(this.screen).getSelectedIndex() == 0;
   }
}
