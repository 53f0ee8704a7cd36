package unnamed;

import java.util.Vector;

/**
 * A list holding at most capacity items; adding to a full list drops the oldest.
 */
class BoundedList {

   private int capacity;
   private Vector items = new Vector();


   BoundedList(int capacity) {
      this.capacity = capacity;
   }

   void add(Object item) {
      if(this.items.size() >= this.capacity) {
         this.items.removeElementAt(0);
      }

      this.items.addElement(item);
   }

   int size() {
      return this.items.size();
   }

   Object get(int index) {
      return this.items.elementAt(index);
   }

   Object last() {
      return this.items.lastElement();
   }

   void removeAt(int index) {
      this.items.removeElementAt(index);
   }

   void clear() {
      this.items.removeAllElements();
   }
}
