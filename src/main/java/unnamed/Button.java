/*
 * A focusable row drawn as a framed, centred label; it consumes only FIRE (-5) and then runs its
 * action unless disabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A labelled row that runs its action on FIRE while enabled.
 */
public class Button extends MenuItem {

   boolean enabled = true;
   private String label;


   Button(String label, Action action) {
      this.label = label;
      this.action = action;
      this.left = 10;
      // Three pixels of padding above and below the text, matching the label's y + 3.
      this.height = DeviceInfo.font.getHeight() + 6;
   }

   void paint(Graphics g, int width) {
      if(this.isFocused()) {
         g.setColor(0x336699);
         g.fillRect(this.left, this.y, width - 2 * this.left, this.height);
      }

      g.setColor(this.isFocused() ? 0xFFFFFF : 0x333333);
      g.drawRect(this.left, this.y, width - 2 * this.left - 1, this.height - 1);
      if(!this.enabled) {
         g.setColor(0x999999);
      }

      g.setFont(DeviceInfo.font);
      g.drawString(this.label, width / 2, this.y + 3, Graphics.HCENTER | Graphics.TOP);
   }

   /**
    * FIRE counts as taken even while disabled, so it is swallowed; any other key is refused.
    */
   boolean handleKey(int key) {
      if(key != -5) {
         return false;
      }

      if(this.enabled) {
         this.action.onAction();
      }

      return true;
   }
}
