/*
 * Paints its label centred in a box at its own left, y, width and height: blue with white text
 * while focused, grey with black text otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A menu row of its own width that runs its action on FIRE.
 */
public class ScrollableMenu extends MenuItem {

   private String label;
   private int width;


   ScrollableMenu(String label, Action action, int left, int y, int width, int height) {
      this.label = label;
      this.action = action;
      this.left = left;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   void paint(Graphics g, int screenWidth) {
      g.setColor(this.isFocused() ? 0x336699 : 0xCCCCCC);
      g.fillRect(this.left, this.y, this.width, this.height);
      g.setColor(this.isFocused() ? 0xFFFFFF : 0);
      g.setFont(DeviceInfo.font);
      // The label is centred on the box's middle, 3 pixels below its top.
      g.drawString(this.label, this.left + this.width / 2, this.y + 3, Graphics.HCENTER | Graphics.TOP);
   }

   /**
    * Only FIRE (-5) is consumed, so the caller can handle other keys; action is called without a
    * null check and must be set.
    */
   boolean handleKey(int key) {
      if(key != -5) {
         return false;
      }

      this.action.onAction();
      return true;
   }
}
