/*
 * Sets GameEngine.soundEnabled true only when the sound row's first choice, index 0, is selected.
 */
package unnamed;

class SoundOptionAction implements Action {

   final SettingsScreen screen;


   SoundOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.soundEnabled = SettingsScreen.getSoundOption(this.screen).getSelectedIndex() == 0;
   }
}
