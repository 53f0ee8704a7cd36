/*
 * Drives the start flow in the running MIDlet, each test restarting it with Emulator.start() and
 * relying on name order. The first test expects an empty slot 20, shows splash then help, and
 * stores "1" in slot 20 once help is accepted; a later start with that value goes from splash
 * straight to the main menu. The other tests reopen help from the menu to check its accept, terms
 * and exit buttons.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mg.ola.me.main.OlaMEMIDlet;

import javax.microedition.lcdui.Display;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Issue 2's start and issue 3's help screen jobs, in the running MIDlet (runs in name order). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

   @Test
   public void a_splashThenHelpOnFirstStartThenMenuOnceAccepted() throws Exception {
      Emulator.start();
      Emulator.waitFor(SplashScreen.class);
      HelpScreen help = Emulator.waitFor(HelpScreen.class);
      assertEquals(AppContext.getInstance().helpTitle, ((TitleBar) help.items[0]).title);
      assertEquals(AppContext.getInstance().helpNotice, GameEngine.message);
      Emulator.key(-5); // the first key closes the notice
      assertNull(GameEngine.message);
      assertTrue(Emulator.current() instanceof HelpScreen);
      Emulator.key(-5); // the focused accept menu
      assertSame(GameEngine.getInstance(), Emulator.current());
      // Reading the store back shows that "1" was saved, not just held in memory.
      Emulator.reloadStore();
      assertEquals("1", SettingsStore.values[20]);

      // started again with slot 20 holding "1", the splash hands over to the main menu
      Display.getDisplay(OlaMEMIDlet.instance).setCurrent(new SplashScreen());
      Emulator.waitFor(SplashScreen.class);
      assertSame(GameEngine.getInstance(), Emulator.waitFor(GameEngine.class));
   }

   @Test
   public void b_helpButtonAcceptsAndTermsOpensUrl() throws Exception {
      Emulator.start();
      // The slot is cleared in memory only, so the reload at the end proves that accepting wrote
      // "1" again.
      SettingsStore.values[20] = null;
      Emulator.command(AppContext.getInstance().helpTitle);
      HelpScreen help = Emulator.waitFor(HelpScreen.class);
      Emulator.key(-2); // closes the notice
      Emulator.key(-2); // accept button
      Emulator.key(-2); // terms button
      Emulator.key(-5);
      assertEquals("http://legal.example", Emulator.platformRequests.get(0));
      // Opening the terms only sends a platform request; the help screen stays in front.
      assertSame(help, Emulator.current());
      // One step back from terms lands on accept, which opens the main menu.
      Emulator.key(-1);
      Emulator.key(-5);
      assertSame(GameEngine.getInstance(), Emulator.current());
      Emulator.reloadStore();
      assertEquals("1", SettingsStore.values[20]);
   }

   @Test
   public void c_exitEndsTheMidlet() throws Exception {
      Emulator.start();
      Emulator.command(AppContext.getInstance().helpTitle);
      Emulator.waitFor(HelpScreen.class);
      Emulator.key(-2);
      for (int i = 0; i < 3; i++) {
         // Three steps past the closed notice move the focus one row past the terms button.
         Emulator.key(-2);
      }
      Emulator.key(-5);
      // The MIDlet bridge no longer reports this MIDlet, so selecting that row ended it.
      assertNotSame(OlaMEMIDlet.instance, MIDletBridge.getCurrentMIDlet());
   }
}
