/*
 * Asks GameEngine to open the help screen's terms address, read through HelpScreen.getTermUrl.
 */
package unnamed;

class OpenTermUrlAction implements Action {

   final HelpScreen screen;


   OpenTermUrlAction(HelpScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.openUrl(HelpScreen.getTermUrl(this.screen));
   }
}
