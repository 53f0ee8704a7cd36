/*
 * Lays the language names out as equal tabs across the width less a 5-pixel margin on each side,
 * fills the selected tab, and moves the selection with LEFT (-3) and RIGHT (-4), wrapping at both
 * ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A row of tabs over GameEngine.languages; it starts on the language in use. LEFT and RIGHT move
 * the selected tab and run the action when one is set.
 */
public class TabBar extends MenuItem {

   int selectedIndex;


   TabBar(int y) {
      this.y = y;
      this.left = 5;
      this.height = DeviceInfo.font.getHeight() + 6;
      this.selectedIndex = GameEngine.languageIndex;
   }

   void paint(Graphics g, int width) {
      // Integer division leaves the remainder unpainted at the right. For example, width 176 with
      // 3 languages gives (176 - 10) / 3 = 55.
      int tabWidth = (width - 2 * this.left) / GameEngine.languages.length;
      g.setFont(DeviceInfo.font);
      for(int i = 0; i < GameEngine.languages.length; ++i) {
         int tabLeft = this.left + i * tabWidth;
         if(i == this.selectedIndex) {
            g.setColor(this.isFocused() ? 0x336699 : 0x999999);
            g.fillRect(tabLeft, this.y, tabWidth, this.height);
            g.setColor(0xFFFFFF);
         } else {
            g.setColor(0);
            g.drawRect(tabLeft, this.y, tabWidth - 1, this.height - 1);
         }

         g.drawString(GameEngine.languages[i], tabLeft + tabWidth / 2, this.y + 3, Graphics.HCENTER | Graphics.TOP);
      }
   }

   boolean handleKey(int key) {
      if(key == -3) {
         // Adding the length before subtracting 1 keeps the operand non-negative. With 3
         // languages, index 0 gives (0 + 3 - 1) % 3 = 2, the last tab.
         this.selectedIndex = (this.selectedIndex + GameEngine.languages.length - 1) % GameEngine.languages.length;
      } else if(key == -4) {
         this.selectedIndex = (this.selectedIndex + 1) % GameEngine.languages.length;
      } else {
         // Any other key leaves the index and the action alone.
         return false;
      }

      // The action runs after the index has changed, so it reads the new selectedIndex.
      if(this.action != null) {
         this.action.onAction();
      }

      return true;
   }
}
