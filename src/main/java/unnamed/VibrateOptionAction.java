/*
 * Copies the vibrate row's choice into Resources.vibrate: index 0 gives true, 1 gives false, and
 * any other index changes nothing.
 */
package unnamed;

class VibrateOptionAction implements Action {

   final SettingsScreen screen;


   VibrateOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getVibrateOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.vibrate = true;
         return;
      case 1:
         Resources.vibrate = false;
         return;
      default:
      }
   }
}
