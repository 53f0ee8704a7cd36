/*
 * Copies the auto-save row's choice into Resources.autoSave: index 0 gives true, 1 gives false,
 * and any other index leaves it unchanged.
 */
package unnamed;

class AutoSaveOptionAction implements Action {

   final SettingsScreen screen;


   AutoSaveOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getAutoSaveOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.autoSave = true;
         return;
      case 1:
         Resources.autoSave = false;
         return;
      default:
      }
   }
}
