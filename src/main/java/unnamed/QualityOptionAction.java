/*
 * Stores the quality row's choice in Resources.quality: index 0 gives 0, and every other index
 * gives 1.
 */
package unnamed;

class QualityOptionAction implements Action {

   final SettingsScreen screen;


   QualityOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getQualityOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.quality = 0;
         return;
      default:
         Resources.quality = 1;
         return;
      }
   }
}
