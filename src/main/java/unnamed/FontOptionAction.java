/*
 * Turns GameEngine.fontEnabled on only when the font row's first choice is selected, then always
 * shows the font notice.
 */
package unnamed;

class FontOptionAction implements Action {

   final SettingsScreen screen;


   FontOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.fontEnabled = SettingsScreen.getFontOption(this.screen).getSelectedIndex() == 0;
      GameEngine.showMessage(AppContext.getInstance().fontNotice);
   }
}
