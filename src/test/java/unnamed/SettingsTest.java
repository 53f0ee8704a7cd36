package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 3's settings screen jobs in the running MIDlet, and the rules they rest on. */
public class SettingsTest {

   @BeforeClass
   public static void toMainMenu() throws Exception {
      Emulator.start();
      Emulator.waitFor(HelpScreen.class);
      Emulator.key(-5); // notice
      Emulator.key(-5); // accept
      Emulator.waitFor(GameEngine.class);
   }

   private static SettingsScreen open() throws Exception {
      Emulator.command(GameEngine.getInstance().settingsCommand.getLabel()); // made in the start language
      return Emulator.waitFor(SettingsScreen.class);
   }

   /** Moves the focus down to item index with DOWN keys and checks it got there. */
   private static void down(SettingsScreen s, int index) throws Exception {
      while (s.focusIndex < index) {
         int before = s.focusIndex;
         Emulator.key(-2);
         assertEquals(before + 1, s.focusIndex);
      }
   }

   @Test
   public void rowsStartLiveApplyAtOnceSaveAndReadBack() throws Exception {
      GameEngine.soundEnabled = false;
      Resources.powerSave = true;
      Resources.level = 2;
      Resources.quality = 5;
      int lang = (GameEngine.languageIndex + 1) % GameEngine.languages.length;
      SettingsScreen s = open();
      Emulator.key(-4); // language tab to the next language
      assertEquals(1, SettingsScreen.getSoundOption(s).getSelectedIndex());
      assertEquals(0, SettingsScreen.getPowerSaveOption(s).getSelectedIndex());
      assertEquals(2, SettingsScreen.getLevelOption(s).getSelectedIndex());
      assertEquals(1, SettingsScreen.getQualityOption(s).getSelectedIndex());

      down(s, 1);
      Emulator.key(-4); // sound on
      assertTrue(GameEngine.soundEnabled);
      down(s, 4);
      Emulator.key(-4); // font on
      assertTrue(GameEngine.fontEnabled);
      assertEquals(AppContext.getInstance().fontNotice, GameEngine.message);
      Emulator.key(-2); // closes the notice only
      assertEquals(4, s.focusIndex);
      down(s, 5);
      Emulator.key(-3); // variant row to index 0: the trial variant
      assertTrue(AppContext.getInstance() instanceof TrialApp);
      assertEquals(AppContext.getInstance().changeNotice, GameEngine.message);
      Emulator.key(-2);
      down(s, 7);
      Emulator.key(-4); // power save off
      assertFalse(Resources.powerSave);
      down(s, 8);
      Emulator.key(-4); // level 3
      assertEquals(3, Resources.level);
      Emulator.key(-1);
      assertEquals(7, s.focusIndex);
      down(s, 15);
      assertTrue(s.items[15].y + s.items[15].height <= s.height - Resources.menuBarHeight);
      Emulator.key(-5); // Save
      assertSame(GameEngine.getInstance(), Emulator.current());
      assertEquals(lang, GameEngine.languageIndex); // the chosen tab is applied and stored
      assertEquals(lang == 1 ? "Speichern" : "Save", AppContext.getInstance().saveText);
      assertEquals(String.valueOf(lang), SettingsStore.values[10]);
      assertEquals("1", SettingsStore.values[12]); // row 0 (on) is stored as 1
      assertEquals("1", SettingsStore.values[15]);
      assertEquals("0", SettingsStore.values[16]);
      assertEquals("1", SettingsStore.values[24]); // power save off is stored as 1
      assertEquals("3", SettingsStore.values[37]);
      assertEquals("1", SettingsStore.values[42]);

      // a restart reads the slots back into the settings
      GameEngine.soundEnabled = false;
      GameEngine.fontEnabled = false;
      Resources.powerSave = true;
      Resources.level = 0;
      Resources.quality = 0;
      AppContext.getInstance().setVariant(1);
      Emulator.reloadStore();
      GameEngine.loadSettings();
      assertTrue(GameEngine.soundEnabled);
      assertTrue(GameEngine.fontEnabled);
      assertFalse(Resources.powerSave);
      assertEquals(3, Resources.level);
      assertEquals(1, Resources.quality);
      assertTrue(AppContext.getInstance() instanceof TrialApp);
      assertNotNull(AppContext.getInstance().saveText); // the variant got the texts
   }

   @Test
   public void cancelRestoresLevelAppliesLanguageAndSavesNothing() throws Exception {
      Resources.level = 1;
      GameEngine.languageIndex = 0;
      Emulator.reloadStore();
      String[] stored = SettingsStore.values.clone();
      SettingsScreen s = open();
      Emulator.key(-4); // language tab to the second language
      down(s, 8);
      Emulator.key(-4);
      assertEquals(2, Resources.level);
      down(s, 16);
      Emulator.key(-5); // Refresh stays disabled
      assertSame(s, Emulator.current());
      down(s, 17);
      Emulator.key(-5); // Cancel
      assertSame(GameEngine.getInstance(), Emulator.current());
      assertEquals(1, Resources.level);
      assertEquals(1, GameEngine.languageIndex);
      assertEquals("Speichern", AppContext.getInstance().saveText);
      assertArrayEquals(stored, SettingsStore.values);
      Emulator.reloadStore();
      assertArrayEquals(stored, SettingsStore.values);
   }
}
