/*
 * Copies the confirm row's choice into Resources.confirm: index 0 gives true, 1 gives false, and
 * any other index changes nothing.
 */
package unnamed;

class ConfirmOptionAction implements Action {

   final SettingsScreen screen;


   ConfirmOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getConfirmOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.confirm = true;
         return;
      case 1:
         Resources.confirm = false;
         return;
      default:
      }
   }
}
