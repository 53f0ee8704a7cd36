package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen manager, and the main menu: the one panel getInstance returns, holding Play and Load
 * (or the entries Load lists), with commands that open the settings and the help, and a Back that
 * puts Play and Load back while it lists entries. The static side keeps the history goBack walks,
 * the message and dialog shown over the current screen, the global settings and the network
 * client's shared values.
 */
public class GameEngine extends Panel {

   public static boolean soundEnabled = true;
   static boolean musicEnabled = true;
   static boolean fontEnabled = false;
   static boolean skipAllowed = true;
   static int screenWidth;
   static int screenHeight;
   static String[] languages = new String[]{"en", "de"};
   static int languageIndex = 0;
   static Image[] images = new Image[11];

   // network client
   static short pushMode;
   static short loginMode;
   static int loginStep;
   static String clientId;
   static String pendingStatus;

   /** The dialog's cancel: hides the dialog. */
   static Action cancelAction = new Action() {
      public void onAction() {
         GameEngine.hideDialog();
      }
   };

   private static GameEngine instance;
   private static BaseScreen current;
   private static Vector history = new Vector();
   static String message;
   static String dialogText;
   static String[] dialogTitles;
   static Action[] dialogActions;
   static int dialogIndex;

   Command settingsCommand;
   Command helpCommand;
   Command backCommand;


   private GameEngine() {
      super(0);
      this.settingsCommand = new Command(AppContext.getInstance().settingsText, Command.SCREEN, 1);
      this.helpCommand = new Command(AppContext.getInstance().helpTitle, Command.HELP, 2);
      this.backCommand = new Command(AppContext.getInstance().backText, Command.BACK, 1);
      this.addCommand(this.settingsCommand);
      this.addCommand(this.helpCommand);
      this.addCommand(this.backCommand);
   }

   /**
    * The main menu, made with Play and Load and Play focused.
    */
   static GameEngine getInstance() {
      if(instance == null) {
         instance = new GameEngine();
         instance.addButton(Resources.getPrimaryButton());
         instance.addButton(Resources.getSecondaryButton());
         instance.setProperty(13, Panel.getInitialValue(instance));
      }

      return instance;
   }

   public void commandAction(Command command, Displayable displayable) {
      if(command == this.settingsCommand) {
         show(new SettingsScreen());
      } else if(command == this.helpCommand) {
         show(new HelpScreen());
      } else if(this.items.length == 0 || !(this.items[0].action instanceof PlayCallback)) {
         new ResetCallback(this).onAction();
      }
   }

   /**
    * Reads the stored settings back into the fields the settings screen saves (slots 10, 12, 13,
    * 15, 16, 24 inverted, 37, 41 to 44, 47 to 49; an empty slot keeps the default), then the bundled
    * entries and the settings background.
    */
   public static void loadSettings() {
      SettingsStore.getInstance();
      String[] values = SettingsStore.values;
      if(values[10] != null) {
         languageIndex = Integer.parseInt(values[10]);
      }

      setLanguage(languages[languageIndex]);
      if(values[16] != null) {
         AppContext.getInstance().setVariant(Integer.parseInt(values[16]));
      }

      soundEnabled = isOn(values[12], soundEnabled);
      musicEnabled = isOn(values[13], musicEnabled);
      fontEnabled = isOn(values[15], fontEnabled);
      // stored inverted: "1" while power saving is off
      Resources.powerSave = !isOn(values[24], !Resources.powerSave);
      if(values[37] != null) {
         Resources.level = Integer.parseInt(values[37]);
      }

      Resources.vibrate = isOn(values[41], Resources.vibrate);
      if(values[42] != null) {
         Resources.quality = Integer.parseInt(values[42]);
      }

      Resources.autoSave = isOn(values[43], Resources.autoSave);
      Resources.screenSetting = isOn(values[44], Resources.screenSetting);
      Resources.controls = isOn(values[47], Resources.controls);
      Resources.tips = isOn(values[48], Resources.tips);
      Resources.confirm = isOn(values[49], Resources.confirm);
      try {
         Resources.entries = MenuItemData.readAll("/entries.txt");
         images[10] = loadImage(GameEngine.class, "settingsBackground", 79);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   private static boolean isOn(String value, boolean empty) {
      return value == null ? empty : "1".equals(value);
   }

   /**
    * True once the help screen's accept stored "1" in slot 20.
    */
   public static boolean helpAccepted() {
      SettingsStore.getInstance();
      return "1".equals(SettingsStore.values[20]);
   }

   /**
    * The bundled image name.png; size is its byte length, the buffer it is read into first.
    */
   static Image loadImage(Class owner, String name, int size) throws IOException {
      InputStream in = owner.getResourceAsStream("/" + name + ".png");
      if(in == null) {
         throw new IOException(name);
      }

      byte[] data = new byte[size];
      int length = 0;
      int read;
      while((read = in.read(data, length, data.length - length)) > 0) {
         length += read;
         if(length == data.length) {
            byte[] grown = new byte[data.length * 2];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
         }
      }

      in.close();
      return Image.createImage(data, 0, length);
   }

   static void setLanguage(String name) {
      try {
         AppContext.getInstance().setLanguage(name);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   static BaseScreen currentScreen() {
      return current;
   }

   private static void display(BaseScreen screen) {
      current = screen;
      Display.getDisplay(OlaMEMIDlet.instance).setCurrent(screen);
   }

   /**
    * Shows screen over the current one; goBack returns to that.
    */
   public static void show(BaseScreen screen) {
      if(current != null) {
         history.addElement(current);
      }

      display(screen);
   }

   /**
    * Returns to the screen opened before, or to the main menu when there is none.
    */
   static void goBack() {
      if(history.size() == 0) {
         showMainMenu();
         return;
      }

      BaseScreen screen = (BaseScreen)history.lastElement();
      history.removeElementAt(history.size() - 1);
      display(screen);
   }

   public static void showMainMenu() {
      history.removeAllElements();
      display(getInstance());
   }

   static void load(MenuItemData item, BaseScreen parent, boolean fresh) {
      openItem(item, parent, fresh);
   }

   /**
    * Opens an item over parent: an ItemList for a node with sub-items, its text for a leaf. Back
    * returns to parent; fresh starts the history anew from parent.
    */
   static void openItem(MenuItemData item, BaseScreen parent, boolean fresh) {
      BaseScreen screen;
      if(item.items != null) {
         screen = new ItemList(item);
      } else {
         screen = new BaseScreen();
         screen.add(new TitleBar(item.getName(), item.text, screen.width));
         screen.layoutItems();
      }

      screen.addCommand(new Command(AppContext.getInstance().backText, Command.BACK, 1));
      if(fresh) {
         history.removeAllElements();
      }

      history.addElement(parent);
      display(screen);
   }

   static void openUrl(String url) {
      try {
         OlaMEMIDlet.instance.platformRequest(url);
      } catch (ConnectionNotFoundException e) {
         e.printStackTrace();
      }
   }

   private static void repaintCurrent() {
      if(current != null) {
         current.repaint();
      }
   }

   /**
    * Shows text over the current screen until the next key, which it takes.
    */
   static void showMessage(String text) {
      message = text;
      repaintCurrent();
   }

   /**
    * Shows text with one choice per title over the current screen, defaultIndex chosen. LEFT/UP
    * and RIGHT/DOWN move the choice; FIRE hides the dialog and runs the chosen action.
    */
   static void showDialog(String text, String[] titles, Action[] actions, int defaultIndex) {
      dialogText = text;
      dialogTitles = titles;
      dialogActions = actions;
      dialogIndex = defaultIndex;
      repaintCurrent();
   }

   static void hideDialog() {
      dialogText = null;
      dialogTitles = null;
      dialogActions = null;
      repaintCurrent();
   }

   /**
    * Hides the message a transfer left shown.
    */
   static void clearTransferView() {
      message = null;
      repaintCurrent();
   }

   /**
    * Takes the focus from every item of the current screen.
    */
   static void clearSelection() {
      if(current != null) {
         current.setProperty(13, -1);
      }
   }

   /**
    * Takes a key while a dialog or message is shown.
    */
   static boolean overlayKey(int key) {
      if(dialogTitles != null) {
         int count = dialogTitles.length;
         if(key == -1 || key == -3) {
            dialogIndex = (dialogIndex + count - 1) % count;
         } else if(key == -2 || key == -4) {
            dialogIndex = (dialogIndex + 1) % count;
         } else if(key == -5) {
            Action chosen = dialogActions[dialogIndex];
            hideDialog();
            chosen.onAction();
         }

         return true;
      } else if(message != null) {
         message = null;
         return true;
      }

      return false;
   }

   /**
    * Draws the dialog, else the message, in a box over the screen.
    */
   static void paintOverlay(Graphics g, int width, int height) {
      String text = dialogTitles != null ? dialogText : message;
      if(text == null) {
         return;
      }

      int fontHeight = DeviceInfo.font.getHeight();
      String[] lines = Resources.wrap(text, width - 20);
      int boxHeight = (lines.length + (dialogTitles != null ? 1 : 0)) * fontHeight + 10;
      int boxTop = (height - boxHeight) / 2;
      g.setColor(0xFFFFCC);
      g.fillRect(5, boxTop, width - 10, boxHeight);
      g.setColor(0);
      g.drawRect(5, boxTop, width - 11, boxHeight - 1);
      g.setFont(DeviceInfo.font);
      for(int i = 0; i < lines.length; ++i) {
         g.drawString(lines[i], 10, boxTop + 5 + i * fontHeight, Graphics.LEFT | Graphics.TOP);
      }

      if(dialogTitles != null) {
         int choiceWidth = (width - 20) / dialogTitles.length;
         for(int i = 0; i < dialogTitles.length; ++i) {
            g.setColor(i == dialogIndex ? 0x336699 : 0);
            g.drawString(dialogTitles[i], 10 + i * choiceWidth + choiceWidth / 2, boxTop + 5 + lines.length * fontHeight, Graphics.HCENTER | Graphics.TOP);
         }
      }
   }

   /**
    * Tiles img over the rectangle.
    */
   static void drawBackground(Graphics g, Image img, int x, int y, int w, int h) {
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      g.clipRect(x, y, w, h);
      for(int top = y; top < y + h; top += img.getHeight()) {
         for(int left = x; left < x + w; left += img.getWidth()) {
            g.drawImage(img, left, top, Graphics.LEFT | Graphics.TOP);
         }
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }
}
