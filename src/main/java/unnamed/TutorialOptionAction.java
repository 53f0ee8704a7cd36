/*
 * Only shows the change notice; the tutorial choice itself is read from its row when settings are
 * saved.
 */
package unnamed;

class TutorialOptionAction implements Action {

   final SettingsScreen screen;


   TutorialOptionAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      GameEngine.showMessage(AppContext.getInstance().changeNotice);
   }
}
