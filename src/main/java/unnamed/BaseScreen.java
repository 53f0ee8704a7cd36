package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items stacked along y (their vertical position). Buttons are placed below the item
 * before them when added; scrollY moves the items so the focused one stays above the menu bar.
 * A key goes to a shown message or dialog first, then through onKeyEvent to handleInput: -1 and -2
 * move the focus, other keys go to the focused item, FIRE (-5) runs its action. Its only command
 * is the Back that an opened item carries, which returns to the screen before.
 */
public class BaseScreen extends Canvas implements CommandListener {

   int width;
   int height;
   int left;
   int top;
   int headerHeight;
   int scrollY;
   int focusIndex = -1;
   MenuItem[] items = new MenuItem[0];


   public BaseScreen() {
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.setCommandListener(this);
   }

   void add(MenuItem item) {
      MenuItem[] grown = new MenuItem[this.items.length + 1];
      System.arraycopy(this.items, 0, grown, 0, this.items.length);
      grown[this.items.length] = item;
      this.items = grown;
      if(item instanceof Button) {
         this.place(this.items.length - 1);
      }
   }

   void addButton(Button button) {
      this.add(button);
   }

   /**
    * Property 13 is the index of the focused item (-1: none); no other property is kept.
    */
   void setProperty(int property, int value) {
      if(property == 13) {
         this.focus(value);
      }
   }

   void clear() {
      this.items = new MenuItem[0];
      this.focusIndex = -1;
      this.scrollY = 0;
      this.repaint();
   }

   /**
    * Puts item i 5 below the item before it, or 5 below the header for the first.
    */
   private void place(int i) {
      if(i == 0) {
         this.items[i].y = this.top + 5 + this.headerHeight + this.scrollY;
      } else {
         this.items[i].y = this.items[i - 1].y + this.items[i - 1].height + 5;
      }
   }

   /**
    * Places the buttons below the rows before them, once the rows are in place.
    */
   void updateLayout() {
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i] instanceof Button) {
            this.place(i);
         }
      }

      this.repaint();
   }

   /**
    * Restacks every item from scrollY.
    */
   protected void layoutItems() {
      for(int i = 0; i < this.items.length; ++i) {
         if(!(this.items[i] instanceof Button)) {
            this.place(i);
         }
      }

      this.updateLayout();
   }

   /**
    * Focuses the item at focusIndex.
    */
   void initFocus() {
      this.focus(this.focusIndex);
   }

   /**
    * Gives the focus to item index alone (-1: none) and scrolls it into view.
    */
   private void focus(int index) {
      for(int i = 0; i < this.items.length; ++i) {
         this.items[i].setFocused(i == index);
      }

      this.focusIndex = index;
      if(index >= 0 && index < this.items.length) {
         MenuItem item = this.items[index];
         int bottom = this.height - Resources.menuBarHeight;
         int shift = 0;
         if(item.y + item.height > bottom) {
            shift = bottom - item.y - item.height;
         } else if(item.y < this.top + this.headerHeight) {
            shift = this.top + this.headerHeight - item.y;
         }

         if(shift != 0) {
            this.scrollY += shift;
            this.layoutItems();
         }
      }

      this.repaint();
   }

   private int focused() {
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i].isFocused()) {
            return i;
         }
      }

      return -1;
   }

   void focusPrevious() {
      for(int i = this.focused() - 1; i >= 0; --i) {
         if(!(this.items[i] instanceof TitleBar)) {
            this.focus(i);
            return;
         }
      }
   }

   void focusNext() {
      for(int i = this.focused() + 1; i < this.items.length; ++i) {
         if(!(this.items[i] instanceof TitleBar)) {
            this.focus(i);
            return;
         }
      }
   }

   /**
    * Hands the key to the focused item; a key it does not take moves the focus on -1 and -2.
    */
   void forwardKey(int key) {
      int i = this.focused();
      if(i >= 0 && this.items[i].handleKey(key)) {
         this.repaint();
      } else if(key == -1) {
         this.focusPrevious();
      } else if(key == -2) {
         this.focusNext();
      }
   }

   protected void handleInput(int key) {
      if(key == -1) {
         this.focusPrevious();
      } else if(key == -2) {
         this.focusNext();
      } else {
         this.forwardKey(key);
      }
   }

   protected void onKeyEvent(int key) {
      this.handleInput(key);
   }

   /**
    * The FIRE game action arrives as -5, whatever key the device sends for it.
    */
   protected void keyPressed(int keyCode) {
      if(keyCode != -5 && this.getGameAction(keyCode) == Canvas.FIRE) {
         keyCode = -5;
      }

      if(!GameEngine.overlayKey(keyCode)) {
         this.onKeyEvent(keyCode);
      }

      this.repaint();
   }

   public void commandAction(Command command, Displayable displayable) {
      GameEngine.goBack();
   }

   protected void sizeChanged(int width, int height) {
      this.width = width;
      this.height = height;
   }

   protected void paintBackground(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.width, this.height);
   }

   protected void paintFooter(Graphics g) {
   }

   protected void paint(Graphics g) {
      this.paintBackground(g);
      this.paintFooter(g);
      g.setClip(0, this.top, this.width, this.height - Resources.menuBarHeight - this.top);
      for(int i = 0; i < this.items.length; ++i) {
         this.items[i].paint(g, this.width);
      }

      g.setClip(0, 0, this.width, this.height);
      GameEngine.paintOverlay(g, this.width, this.height);
   }
}
