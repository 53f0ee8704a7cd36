package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One item of a screen. Items stack along y, their vertical position on the screen; left is
 * their horizontal indent. The screen paints every item and hands the focused one its keys.
 */
public class MenuItem {

   int y;
   int left;
   int height;
   Action action;
   private boolean focused;


   /**
    * True while the item has the focus.
    */
   boolean isFocused() {
      return this.focused;
   }

   void setFocused(boolean focused) {
      this.focused = focused;
   }

   /**
    * Draws the item at its y on a screen of the given width.
    */
   void paint(Graphics g, int width) {
   }

   /**
    * Takes a key while the item has the focus; false leaves the key to the screen.
    */
   boolean handleKey(int key) {
      return false;
   }
}
