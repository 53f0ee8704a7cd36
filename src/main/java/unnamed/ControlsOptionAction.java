/*
 * Copies the controls row's choice into Resources.controls: index 0 gives true, 1 gives false, and
 * any other index leaves it unchanged.
 */
package unnamed;

class ControlsOptionAction implements Action {

   final SettingsScreen screen;


   ControlsOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getControlsOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.controls = true;
         return;
      case 1:
         Resources.controls = false;
         return;
      default:
      }
   }
}
