package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A settings row: a label over one of several choices. LEFT and RIGHT step through the choices
 * (wrapping round) and run the row's action; every other key is left to the screen.
 */
public class OptionList extends MenuItem {

   private String label;
   private String[] choices;
   private int indent;
   private int choiceWidth;
   private int selected;


   /**
    * indent: where the choice box starts from the row's left; choiceWidth: its width.
    */
   OptionList(String label, String[] choices, int indent, int choiceWidth) {
      this.label = label;
      this.choices = choices;
      this.indent = indent;
      this.choiceWidth = choiceWidth;
   }

   /**
    * Sets the height from the font: the label line and the choice box below it.
    */
   void layout() {
      this.height = 2 * DeviceInfo.font.getHeight() + 6;
   }

   /**
    * Selects a choice, and runs the action when run is true.
    */
   void select(int index, boolean run) {
      this.selected = index;
      if(run && this.action != null) {
         this.action.onAction();
      }
   }

   int getSelectedIndex() {
      return this.selected;
   }

   void paint(Graphics g, int width) {
      int fontHeight = DeviceInfo.font.getHeight();
      g.setFont(DeviceInfo.font);
      g.setColor(this.isFocused() ? 0x336699 : 0);
      g.drawString(this.label, this.left, this.y, Graphics.LEFT | Graphics.TOP);
      int boxLeft = this.left + this.indent;
      g.setColor(this.isFocused() ? 0x336699 : 0x999999);
      g.drawRect(boxLeft, this.y + fontHeight + 1, this.choiceWidth, fontHeight + 3);
      g.setColor(0);
      g.drawString("< " + this.choices[this.selected] + " >", boxLeft + this.choiceWidth / 2, this.y + fontHeight + 3, Graphics.HCENTER | Graphics.TOP);
   }

   boolean handleKey(int key) {
      if(key == -3) {
         this.select((this.selected + this.choices.length - 1) % this.choices.length, true);
         return true;
      } else if(key == -4) {
         this.select((this.selected + 1) % this.choices.length, true);
         return true;
      }

      return false;
   }
}
