/*
 * Writes "1" into store slot 20 and saves the store before showing the main menu.
 */
package unnamed;

class ExitToMenuAction implements Action {

   final HelpScreen screen;


   ExitToMenuAction(HelpScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      SettingsStore.values[20] = "1";
      SettingsStore.getInstance().save();
      GameEngine.showMainMenu();
   }
}
