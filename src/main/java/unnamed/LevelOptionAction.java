/*
 * Maps the level row's index to Resources.level: 0, 1 and 2 pass through, and every other index,
 * including 3, becomes 3.
 */
package unnamed;

class LevelOptionAction implements Action {

   final SettingsScreen screen;


   LevelOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      switch(SettingsScreen.getLevelOption(this.screen).getSelectedIndex()) {
      case 0:
         Resources.level = 0;
         return;
      case 1:
         Resources.level = 1;
         return;
      case 2:
         Resources.level = 2;
         return;
      default:
         Resources.level = 3;
      }
   }
}
