/*
 * Applies the chosen language, writes every settings slot and saves the store, then calls
 * GameEngine.goBack.
 */
package unnamed;

class SaveAndReturnAction implements Action {

   final SettingsScreen screen;


   SaveAndReturnAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      SettingsScreen.saveSettingsFor(this.screen);
      GameEngine.goBack();
   }
}
