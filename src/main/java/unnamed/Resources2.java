package unnamed;

/**
 * Shared state: the settings flags the settings screen edits, the main menu's entries and buttons,
 * and the fields the network client and its readers share.
 */
public class Resources2 {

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
}
