/*
 * Holds every user-visible text of the program for one language, loaded from the bundled
 * lang/NAME.txt table of key=text lines into fields named after those keys. getInstance makes one
 * shared instance lazily. setVariant swaps in a fresh instance (a TrialApp for variant 0) and at
 * once reloads the current language into it through GameEngine.setLanguage, which calls back into
 * setLanguage on whatever getInstance now returns. Screens read the fields directly once loading
 * is done.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The texts of the program in the language in use, read from the bundled file lang/NAME.txt
 * ("key=text" lines). The variant chosen in the settings (TrialApp for index 0) is the instance
 * getInstance returns.
 */
public class AppContext {

   /**
    * setVariant replaces this outright rather than refilling it, so a reference fetched before
    * that call keeps the texts it had.
    */
   private static AppContext instance;

   /**
    * Each field holds the text of the key with its own name in the language file, or null when the
    * file has no such key.
    */
   String acceptText;
   String autoSaveLabel;
   String cancelText;
   String changeNotice;
   String confirmLabel;
   String controlsFirstChoice;
   String controlsLabel;
   String controlsSecondChoice;
   String exitText;
   String fontLabel;
   String fontNotice;
   String helpNotice;
   String helpText;
   String helpTitle;
   String levelLabel;
   String levelText0;
   String levelText1;
   String levelText2;
   String levelText3;
   String musicLabel;
   String noText;
   String offText;
   String onText;
   String powerSaveLabel;
   String powerSaveOffText;
   String powerSaveOnText;
   String qualityFirstChoice;
   String qualityLabel;
   String qualitySecondChoice;
   String refreshText;
   String saveText;
   String screenLabel;
   String soundLabel;
   String termsText;
   String textCostPrompt;
   String textDefaultStatus;
   String textFile;
   String textOffline;
   String textPhoto;
   String textShareIntro;
   String textShareLink;
   String textSharePrefix;
   String textShareSuffix;
   String textSmsSignature;
   String textSound;
   String textTransferBusy;
   String textUploadBlocked;
   String textVideo;
   String tipsLabel;
   String tutorialFirstChoice;
   String tutorialLabel;
   String tutorialSecondChoice;
   String vibrateLabel;
   String volumeFirstChoice;
   String volumeLabel;
   String volumeSecondChoice;
   String yesText;
   String playText;
   String loadText;
   String settingsText;
   String backText;


   static AppContext getInstance() {
      if(instance == null) {
         instance = new AppContext();
      }

      return instance;
   }

   /**
    * Index 0 makes a TrialApp the instance, any other a plain AppContext; the language in use is
    * loaded into it.
    */
   void setVariant(int variant) {
      // The new instance starts with every text null, so the language reload below must follow or
      // every screen would draw nulls.
      if(variant == 0) {
         instance = new TrialApp();
      } else {
         instance = new AppContext();
      }

      // GameEngine.setLanguage calls getInstance().setLanguage, which now reaches the instance
      // just made; an IOException is caught and printed there, leaving that instance empty.
      GameEngine.setLanguage(GameEngine.languages[GameEngine.languageIndex]);
   }

   /**
    * Loads the texts of the language named.
    */
   void setLanguage(String name) throws IOException {
      // Resources.readLines runs before any field is touched, so an IOException here leaves every
      // field exactly as it was.
      String[] lines = Resources.readLines("/lang/" + name + ".txt");
      Hashtable texts = new Hashtable();
      for(int i = 0; i < lines.length; ++i) {
         // Only the first '=' splits, so "a=b=c" gives key "a" and text "b=c"; a line with no '='
         // gives -1, and substring(0, -1) throws StringIndexOutOfBoundsException, aborting the
         // load.
         int split = lines[i].indexOf('=');
         // When a key appears twice, the later line overwrites the earlier one in the table. Keys
         // that no field below reads are kept in the table but never used.
         texts.put(lines[i].substring(0, split), lines[i].substring(split + 1));
      }

      this.acceptText = (String)texts.get("acceptText");
      this.autoSaveLabel = (String)texts.get("autoSaveLabel");
      this.cancelText = (String)texts.get("cancelText");
      this.changeNotice = (String)texts.get("changeNotice");
      this.confirmLabel = (String)texts.get("confirmLabel");
      this.controlsFirstChoice = (String)texts.get("controlsFirstChoice");
      this.controlsLabel = (String)texts.get("controlsLabel");
      this.controlsSecondChoice = (String)texts.get("controlsSecondChoice");
      this.exitText = (String)texts.get("exitText");
      this.fontLabel = (String)texts.get("fontLabel");
      this.fontNotice = (String)texts.get("fontNotice");
      this.helpNotice = (String)texts.get("helpNotice");
      this.helpText = (String)texts.get("helpText");
      this.helpTitle = (String)texts.get("helpTitle");
      this.levelLabel = (String)texts.get("levelLabel");
      this.levelText0 = (String)texts.get("levelText0");
      this.levelText1 = (String)texts.get("levelText1");
      this.levelText2 = (String)texts.get("levelText2");
      this.levelText3 = (String)texts.get("levelText3");
      this.musicLabel = (String)texts.get("musicLabel");
      this.noText = (String)texts.get("noText");
      this.offText = (String)texts.get("offText");
      this.onText = (String)texts.get("onText");
      this.powerSaveLabel = (String)texts.get("powerSaveLabel");
      this.powerSaveOffText = (String)texts.get("powerSaveOffText");
      this.powerSaveOnText = (String)texts.get("powerSaveOnText");
      this.qualityFirstChoice = (String)texts.get("qualityFirstChoice");
      this.qualityLabel = (String)texts.get("qualityLabel");
      this.qualitySecondChoice = (String)texts.get("qualitySecondChoice");
      this.refreshText = (String)texts.get("refreshText");
      this.saveText = (String)texts.get("saveText");
      this.screenLabel = (String)texts.get("screenLabel");
      this.soundLabel = (String)texts.get("soundLabel");
      this.termsText = (String)texts.get("termsText");
      this.textCostPrompt = (String)texts.get("textCostPrompt");
      this.textDefaultStatus = (String)texts.get("textDefaultStatus");
      this.textFile = (String)texts.get("textFile");
      this.textOffline = (String)texts.get("textOffline");
      this.textPhoto = (String)texts.get("textPhoto");
      this.textShareIntro = (String)texts.get("textShareIntro");
      this.textShareLink = (String)texts.get("textShareLink");
      this.textSharePrefix = (String)texts.get("textSharePrefix");
      this.textShareSuffix = (String)texts.get("textShareSuffix");
      this.textSmsSignature = (String)texts.get("textSmsSignature");
      this.textSound = (String)texts.get("textSound");
      this.textTransferBusy = (String)texts.get("textTransferBusy");
      this.textUploadBlocked = (String)texts.get("textUploadBlocked");
      this.textVideo = (String)texts.get("textVideo");
      this.tipsLabel = (String)texts.get("tipsLabel");
      this.tutorialFirstChoice = (String)texts.get("tutorialFirstChoice");
      this.tutorialLabel = (String)texts.get("tutorialLabel");
      this.tutorialSecondChoice = (String)texts.get("tutorialSecondChoice");
      this.vibrateLabel = (String)texts.get("vibrateLabel");
      this.volumeFirstChoice = (String)texts.get("volumeFirstChoice");
      this.volumeLabel = (String)texts.get("volumeLabel");
      this.volumeSecondChoice = (String)texts.get("volumeSecondChoice");
      this.yesText = (String)texts.get("yesText");
      this.playText = (String)texts.get("playText");
      this.loadText = (String)texts.get("loadText");
      this.settingsText = (String)texts.get("settingsText");
      this.backText = (String)texts.get("backText");
   }
}
