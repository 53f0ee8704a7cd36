package unnamed;

/**
 * A screen of buttons, one below the other. Property 13 is the index of its focused button; the
 * panel keeps the value it was made with for the callbacks that put it back.
 */
public class Panel extends BaseScreen {

   private int initialValue;


   Panel(int initialValue) {
      this.initialValue = initialValue;
   }

   static int getInitialValue(Panel panel) {
      return panel.initialValue;
   }
}
