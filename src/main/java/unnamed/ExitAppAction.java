/*
 * Ends the application by calling notifyDestroyed on the shared MIDlet instance.
 */
package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

class ExitAppAction implements Action {

   final HelpScreen screen;


   ExitAppAction(HelpScreen screen) {
      this.screen = screen;
   }

   public void onAction() {
      OlaMEMIDlet.instance.notifyDestroyed();
   }
}
