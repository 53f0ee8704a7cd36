package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Screen measures and the readers of the bundled text resources.
 */
public class Resources {

   /** Height of the strip at the bottom of a screen that items scroll above. */
   static int menuBarHeight = DeviceInfo.font.getHeight() + 4;


   /**
    * The lines of a bundled UTF-8 text resource, without empty lines.
    */
   static String[] readLines(String name) throws IOException {
      InputStream in = Resources.class.getResourceAsStream(name);
      if(in == null) {
         throw new IOException(name);
      }

      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer text = new StringBuffer();
      int c;
      while((c = reader.read()) != -1) {
         text.append((char)c);
      }

      reader.close();
      Vector lines = new Vector();
      int start = 0;
      String all = text.toString() + "\n";
      for(int i = 0; i < all.length(); ++i) {
         if(all.charAt(i) == '\n') {
            String line = all.substring(start, i).trim();
            if(line.length() > 0) {
               lines.addElement(line);
            }
            start = i + 1;
         }
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }

   /**
    * Breaks text at spaces into lines no wider than width in the device font.
    */
   static String[] wrap(String text, int width) {
      Vector lines = new Vector();
      String line = "";
      int start = 0;
      String all = text + " ";
      for(int i = 0; i < all.length(); ++i) {
         if(all.charAt(i) == ' ') {
            String word = all.substring(start, i);
            start = i + 1;
            String longer = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && DeviceInfo.font.stringWidth(longer) > width) {
               lines.addElement(line);
               line = word;
            } else {
               line = longer;
            }
         }
      }

      if(line.length() > 0) {
         lines.addElement(line);
      }

      String[] result = new String[lines.size()];
      lines.copyInto(result);
      return result;
   }
}
