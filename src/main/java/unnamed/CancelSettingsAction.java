/*
 * Puts back the level taken when the settings screen opened, applies its selected language, then
 * calls GameEngine.goBack.
 */
package unnamed;

class CancelSettingsAction implements Action {

   final SettingsScreen screen;


   CancelSettingsAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      SettingsScreen.restoreLevelFor(this.screen);
      GameEngine.goBack();
   }
}
