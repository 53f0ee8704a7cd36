/*
 * Sets Resources.powerSave true when the power-save row's index is 0, and false for any other
 * index.
 */
package unnamed;

class PowerSaveOptionAction implements Action {

   final SettingsScreen screen;


   PowerSaveOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      if(SettingsScreen.getPowerSaveOption(this.screen).getSelectedIndex() == 0) {
         Resources.powerSave = true;
      } else {
         Resources.powerSave = false;
      }
   }
}
