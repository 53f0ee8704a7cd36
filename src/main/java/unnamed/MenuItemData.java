package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * An entry of the main menu: a name, a text and, for a node, its sub-items (null for a leaf).
 */
public class MenuItemData {

   private String name;
   String text;
   MenuItemData[] items;


   MenuItemData(String name, String text) {
      this.name = name;
      this.text = text;
   }

   String getName() {
      return this.name;
   }

   /**
    * Reads the entries of a bundled data file: one "name|text" line per entry, and a line that
    * starts with '-' is a sub-item of the entry above it.
    */
   static MenuItemData[] readAll(String resource) throws IOException {
      String[] lines = Resources.readLines(resource);
      Vector entries = new Vector();
      // one Vector of sub-items per entry
      Vector subItems = new Vector();
      for(int i = 0; i < lines.length; ++i) {
         boolean sub = lines[i].charAt(0) == '-';
         String line = sub ? lines[i].substring(1) : lines[i];
         int bar = line.indexOf('|');
         MenuItemData item = new MenuItemData(line.substring(0, bar), line.substring(bar + 1));
         if(sub) {
            ((Vector)subItems.lastElement()).addElement(item);
         } else {
            entries.addElement(item);
            subItems.addElement(new Vector());
         }
      }

      MenuItemData[] result = new MenuItemData[entries.size()];
      entries.copyInto(result);
      for(int i = 0; i < result.length; ++i) {
         Vector node = (Vector)subItems.elementAt(i);
         if(node.size() > 0) {
            result[i].items = new MenuItemData[node.size()];
            node.copyInto(result[i].items);
         }
      }

      return result;
   }
}
