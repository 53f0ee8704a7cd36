package com.mg.ola.me.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameEngine;
import unnamed.HelpScreen;
import unnamed.SplashScreen;

/**
 * The start: reads the stored settings back, shows the splash, and after it the help screen until
 * its terms are accepted, the main menu from then on.
 */
public class OlaMEMIDlet extends MIDlet {

   public static OlaMEMIDlet instance;
   public static boolean soundEnabled;
   /** The application property Ola-Param, which the client sends at login when it is set. */
   public static String appParam;


   protected void startApp() {
      instance = this;
      appParam = this.getAppProperty("Ola-Param");
      GameEngine.loadSettings();
      soundEnabled = GameEngine.soundEnabled;
      Display.getDisplay(this).setCurrent(new SplashScreen());
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   /**
    * The help screen until slot 20 holds "1", the main menu after that.
    */
   public static void showMainScreen() {
      if(GameEngine.helpAccepted()) {
         GameEngine.showMainMenu();
      } else {
         GameEngine.show(new HelpScreen());
      }
   }
}
