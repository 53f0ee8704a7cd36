/*
 * Drives the running MIDlet through Emulator keys and commands to check the main menu. Play opens
 * the first entry's list, and its rows open their items over it. Load replaces Play and Load with
 * one row per entry, and Back restores the two buttons with no focus. The first entry is focused
 * only when six or fewer are listed. All tests share one MIDlet and one menu screen in unfixed
 * order, so each begins with Back to bring the menu back to Play and Load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 4's main menu jobs in the running MIDlet, and the rule of property 13. */
public class MainMenuTest {

   private static GameEngine menu;

   /**
    * The two FIRE presses get past the help screens before the menu shows.
    */
   @BeforeClass
   public static void toMainMenu() throws Exception {
      Emulator.start();
      Emulator.waitFor(HelpScreen.class);
      Emulator.key(-5); // notice
      Emulator.key(-5); // accept
      menu = Emulator.waitFor(GameEngine.class);
   }

   private static String title() {
      // A screen's title is read from its first item, which these screens make a TitleBar.
      return ((TitleBar) GameEngine.currentScreen().items[0]).title;
   }

   /** Puts Play and Load back (if entries are listed) and runs Load through its button. */
   private static void load() throws Exception {
      // After Back, two DOWN presses bring the focus to Load, the second button.
      Emulator.command(AppContext.getInstance().backText);
      Emulator.key(-2);
      Emulator.key(-2);
      Emulator.key(-5);
   }

   @Test
   public void playOpensFirstEntryAndListRowsOpenTheirItemOverIt() throws Exception {
      Emulator.command(AppContext.getInstance().backText);
      Emulator.key(-2);
      Emulator.key(-1); // Play, whether the focus was on none, Play or Load
      Emulator.key(-5);
      ItemList list = Emulator.waitFor(ItemList.class);
      assertEquals(Resources.entries[0].getName(), title());
      Emulator.key(-2); // second row
      Emulator.key(-5);
      assertNotSame(list, Emulator.current());
      assertEquals(Resources.entries[0].items[1].getName(), title());
      Emulator.command(AppContext.getInstance().backText);
      assertSame(list, Emulator.current());
      Emulator.command(AppContext.getInstance().backText);
      assertSame(menu, Emulator.current());
   }

   @Test
   public void loadListsEveryEntryEachOpensItAndBackRestoresPlayAndLoad() throws Exception {
      load();
      assertEquals(Resources.entries.length, menu.items.length);
      for (int i = 0; i < menu.items.length; i++) {
         // Every listed row opens its own entry through a LoadItemCallback.
         assertTrue(menu.items[i].action instanceof LoadItemCallback);
      }
      assertEquals(0, menu.focusIndex);
      int last = Resources.entries.length - 1;
      // Moves from the focused first row to the last. For example, with 5 entries, 4 DOWN presses
      // reach index 4.
      for (int i = 0; i < last; i++) {
         Emulator.key(-2);
      }
      Emulator.key(-5);
      assertEquals(Resources.entries[last].getName(), title());
      Emulator.command(AppContext.getInstance().backText);
      assertSame(menu, Emulator.current());
      // Back from an opened entry keeps the entry list rather than the two buttons.
      assertEquals(Resources.entries.length, menu.items.length);

      Emulator.command(AppContext.getInstance().backText);
      assertEquals(2, menu.items.length);
      assertTrue(menu.items[0].action instanceof PlayCallback);
      assertTrue(menu.items[1].action instanceof LoadAllCallback);
      assertEquals(-1, menu.focusIndex);
   }

   @Test
   public void loadFocusesFirstEntryForSixOrFewerAndNoneForMore() throws Exception {
      // The bundled entries are restored in finally so that later tests see them unchanged.
      MenuItemData[] bundled = Resources.entries;
      try {
         MenuItemData[] seven = Arrays.copyOf(bundled, 7);
         // copyOf pads with null, and fill replaces the padding with the last bundled entry. For
         // example, with 3 bundled entries, slots 3 to 6 get entries[2], giving seven usable
         // entries.
         Arrays.fill(seven, bundled.length, 7, bundled[bundled.length - 1]);
         // Six entries, the largest count that still focuses the first entry.
         Resources.entries = Arrays.copyOf(seven, 6);
         load();
         assertEquals(6, menu.items.length);
         assertEquals(0, menu.focusIndex);
         Resources.entries = seven;
         load();
         assertEquals(7, menu.items.length);
         // Seven entries are one more than that limit, so no row is focused.
         assertEquals(-1, menu.focusIndex);
      } finally {
         Resources.entries = bundled;
      }
   }
}
