package unnamed;

class PowerSaveOptionAction implements Action {

   final SettingsScreen screen;


   PowerSaveOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      // Power saving is on only while the first choice is selected.
      if(SettingsScreen.getPowerSaveOption(this.screen).getSelectedIndex() == 0) {
         Resources2.powerSave = true;
      } else {
         Resources2.powerSave = false;
      }
   }
}
