/*
 * Copies the tips row's choice into Resources.tips: index 0 gives true, 1 gives false, and any
 * other index changes nothing.
 */
package unnamed;

class TipsOptionAction implements Action {

   final SettingsScreen screen;


   TipsOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getTipsOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.tips = true;
         return;
      case 1:
         Resources.tips = false;
         return;
      default:
      }
   }
}
