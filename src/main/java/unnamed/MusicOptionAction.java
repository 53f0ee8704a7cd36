/*
 * Sets GameEngine.musicEnabled true only when the music row's first choice, index 0, is selected.
 */
package unnamed;

class MusicOptionAction implements Action {

   final SettingsScreen screen;


   MusicOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.musicEnabled = SettingsScreen.getMusicOption(this.screen).getSelectedIndex() == 0;
   }
}
