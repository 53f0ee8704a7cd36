/*
 * Passes the volume row's selected index to AppContext.setVariant, then shows the change notice;
 * saving stores the same index in slot 16.
 */
package unnamed;

class VolumeAction implements Action {

   final SettingsScreen screen;


   VolumeAction(SettingsScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      AppContext.getInstance().setVariant(SettingsScreen.getVolumeOption(this.screen).getSelectedIndex());
      GameEngine.showMessage(AppContext.getInstance().changeNotice);
   }
}
