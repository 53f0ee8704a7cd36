package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A header: a title over a text broken into lines of the given width. It never takes the focus.
 */
public class TitleBar extends MenuItem {

   String title;
   private String[] lines;


   TitleBar(String title, String text, int width) {
      this.title = title;
      this.left = 5;
      this.lines = Resources.wrap(text, width - 2 * this.left);
      this.height = (this.lines.length + 1) * DeviceInfo.font.getHeight() + 4;
   }

   void paint(Graphics g, int width) {
      g.setFont(DeviceInfo.font);
      g.setColor(0x336699);
      g.drawString(this.title, this.left, this.y, Graphics.LEFT | Graphics.TOP);
      g.setColor(0);
      for(int i = 0; i < this.lines.length; ++i) {
         g.drawString(this.lines[i], this.left, this.y + (i + 1) * DeviceInfo.font.getHeight() + 4, Graphics.LEFT | Graphics.TOP);
      }
   }
}
