/*
 * Copies the screen row's choice into Resources.screenSetting: index 0 gives true, 1 gives false,
 * and any other index changes nothing.
 */
package unnamed;

class ScreenOptionAction implements Action {

   final SettingsScreen screen;


   ScreenOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getScreenOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.screenSetting = true;
         return;
      case 1:
         Resources.screenSetting = false;
         return;
      default:
      }
   }
}
