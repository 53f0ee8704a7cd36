package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Screen measures, the readers of the bundled text resources, and shared state: the settings
 * flags the settings screen edits, the main menu's entries and buttons, and the fields the
 * network client and its readers share.
 */
public class Resources {

   /** Height of the strip at the bottom of a screen that items scroll above. */
   static int menuBarHeight = DeviceInfo.font.getHeight() + 4;

   // settings
   static int level = 1;
   static int quality = 0;
   static boolean powerSave = false;
   static boolean vibrate = true;
   static boolean autoSave = true;
   static boolean screenSetting = true;
   static boolean controls = true;
   static boolean tips = true;
   static boolean confirm = true;
   static int volume = 75;

   // main menu
   static MenuItemData[] entries;

   // network client
   static boolean connected;
   static boolean pushConnected;
   static boolean pushLoginEnabled;
   static boolean sendClientInfo;
   static boolean useCache = true;
   static boolean quietMode;
   static boolean backgroundMode;
   static boolean activityHidden;
   static BoundedList channelList;
   static BoundedList bookmarkCache;
   static long clientFlags;
   static int clientOptions;
   static byte clientStatus;
   static String deviceId;
   static long lastPollId;
   static long currentPageId;
   static String currentProfile;
   static String searchPage;
   static String searchResult;
   static int testCounter;
   static boolean transferActive;
   static boolean downloadPaused;
   static boolean downloadAborted;
   static boolean downloadFinished;
   static byte[] downloadData;
   static String downloadName;
   static long downloadId;
   static byte[] uploadData;
   static String uploadTarget;
   static int transferOffset;
   static int transferTotal;

   /**
    * The main menu's Play button: opens the first entry.
    */
   static Button getPrimaryButton() {
      return new Button(AppContext.getInstance().playText, new PlayCallback(GameEngine.getInstance()));
   }

   /**
    * The main menu's Load button: lists every entry.
    */
   static Button getSecondaryButton() {
      return new Button(AppContext.getInstance().loadText, new LoadAllCallback(GameEngine.getInstance()));
   }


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
