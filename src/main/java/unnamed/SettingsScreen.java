/*
 * Built in one constructor pass: fourteen option rows are created under a language tab bar, each
 * row's y chained from the row above, preselected from the matching GameEngine, Resources,
 * DeviceInfo or AppContext value, and given its action. layoutItems repeats the same chain from
 * scrollY. The action classes reach the rows through the static getters, and the Save and Cancel
 * buttons reach the private save and restore methods through saveSettingsFor and restoreLevelFor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Settings screen. Each option row starts from the live setting, and its action writes any change
 * straight back. Save applies the chosen language and persists the stored slots. Cancel only puts
 * back the level and applies the language, so other settings changed through the rows stay changed.
 */
public class SettingsScreen extends BaseScreen {

   /**
    * Tab bar of languages; its selectedIndex is used as an index into GameEngine.languages when
    * Save or Cancel applies the language.
    */
   private TabBar languageList;
   /**
    * Tutorial row; its action only shows a notice, and Save reads the selected index straight from
    * this row for slot 11.
    */
   private OptionList tutorialOption;
   private OptionList soundOption;
   private OptionList musicOption;
   private OptionList fontOption;
   /**
    * Volume row; preselected by whether AppContext is a TrialApp, and stored on Save as its raw
    * index in slot 16.
    */
   private OptionList volumeOption;
   private OptionList qualityOption;
   private OptionList powerSaveOption;
   /**
    * Four-choice row whose indexes 0 to 3 line up with the values of Resources.level.
    */
   private OptionList levelOption;
   private OptionList vibrateOption;
   private OptionList autoSaveOption;
   private OptionList screenOption;
   private OptionList controlsOption;
   private OptionList tipsOption;
   private OptionList confirmOption;
   private Button cancelButton;
   private Button saveButton;
   /**
    * Added disabled by createActions, and this class never enables it.
    */
   private Button refreshButton;
   /**
    * Vertical pixel gap between stacked rows, also the language bar's y offset from scrollY in
    * layoutItems.
    */
   private int rowSpacing = 10;
   /**
    * Captured on entry so Cancel can put it back, because LevelOptionAction changes
    * Resources.level as soon as the selection moves.
    */
   private int savedLevel;

   /**
    * Each row is built the same way: create, add, indent, stack below the previous row, lay out,
    * preselect from the live value and attach its action, though some rows attach the action
    * before preselecting.
    */
   public SettingsScreen() {
      // Read before any row or action exists, so it cannot reflect a change made on this screen.
      this.savedLevel = Resources.level;
      // Focus index starts at 0, and the language bar, the first item this constructor adds, is
      // marked focused just below.
      this.focusIndex = 0;
      this.languageList = new TabBar(this.left + this.rowSpacing);
      this.add(this.languageList);
      this.languageList.setFocused(true);
      // Choices are on then off, so index 0 means on; SoundOptionAction and the (index + 1) % 2 in
      // saveSettings both depend on this order.
      this.soundOption = new OptionList(AppContext.getInstance().soundLabel, new String[]{AppContext.getInstance().onText, AppContext.getInstance().offText}, 10, 100);
      this.add(this.soundOption);
      // Every row is indented 10 pixels from left; layoutItems changes only y, so the indent set
      // here stays.
      this.soundOption.left = this.left + 10;
      // Rows are stacked along y: each row's y is the previous row's y plus its height plus
      // rowSpacing. The first row also leaves one font height under the language bar. For example,
      // bar y 20, bar height 30 and font height 16 give 20+30+16+10 = 76.
      this.soundOption.y = this.languageList.y + this.languageList.height + DeviceInfo.font.getHeight() + this.rowSpacing;
      // layout runs after left and y are set, and the next row reads this row's height only after
      // this call.
      this.soundOption.layout();
      // Preselects from the live flag: true picks on at index 0, false picks off at index 1.
      if(GameEngine.soundEnabled) {
         this.soundOption.select(0, false);
      } else {
         this.soundOption.select(1, false);
      }

      this.soundOption.action = new SoundOptionAction(this);
      this.musicOption = new OptionList(AppContext.getInstance().musicLabel, new String[]{AppContext.getInstance().onText, AppContext.getInstance().offText}, 10, 100);
      this.add(this.musicOption);
      this.musicOption.left = this.left + 10;
      this.musicOption.y = this.soundOption.y + this.soundOption.height + this.rowSpacing;
      this.musicOption.layout();
      if(GameEngine.musicEnabled) {
         this.musicOption.select(0, false);
      } else {
         this.musicOption.select(1, false);
      }

      this.musicOption.action = new MusicOptionAction(this);
      // Tutorial choices are two AppContext texts; this row is the only one here given 80 instead
      // of 100 as its last argument.
      this.tutorialOption = new OptionList(AppContext.getInstance().tutorialLabel, new String[]{AppContext.getInstance().tutorialFirstChoice, AppContext.getInstance().tutorialSecondChoice}, 10, 80);
      this.add(this.tutorialOption);
      this.tutorialOption.left = this.left + 10;
      this.tutorialOption.y = this.musicOption.y + this.musicOption.height + this.rowSpacing;
      this.tutorialOption.layout();
      this.tutorialOption.action = new TutorialOptionAction(this);
      // The starting choice comes from the device platform, not from a saved setting: platform 2
      // starts on the second choice, any other on the first.
      if(DeviceInfo.platform == 2) {
         this.tutorialOption.select(1, false);
      } else {
         this.tutorialOption.select(0, false);
      }

      this.fontOption = new OptionList(AppContext.getInstance().fontLabel, new String[]{AppContext.getInstance().onText, AppContext.getInstance().offText}, 10, 100);
      this.add(this.fontOption);
      this.fontOption.left = this.left + 10;
      this.fontOption.y = this.tutorialOption.y + this.tutorialOption.height + this.rowSpacing;
      this.fontOption.layout();
      this.fontOption.action = new FontOptionAction(this);
      if(GameEngine.fontEnabled) {
         this.fontOption.select(0, false);
      } else {
         this.fontOption.select(1, false);
      }

      this.volumeOption = new OptionList(AppContext.getInstance().volumeLabel, new String[]{AppContext.getInstance().volumeFirstChoice, AppContext.getInstance().volumeSecondChoice}, 10, 100);
      this.add(this.volumeOption);
      this.volumeOption.left = this.left + 10;
      this.volumeOption.y = this.fontOption.y + this.fontOption.height + this.rowSpacing;
      this.volumeOption.layout();
      this.volumeOption.action = new VolumeAction(this);
      // The choice follows the AppContext type: a TrialApp starts on the first choice, anything
      // else on the second.
      if(AppContext.getInstance() instanceof TrialApp) {
         this.volumeOption.select(0, false);
      } else {
         this.volumeOption.select(1, false);
      }

      this.qualityOption = new OptionList(AppContext.getInstance().qualityLabel, new String[]{AppContext.getInstance().qualityFirstChoice, AppContext.getInstance().qualitySecondChoice}, 10, 100);
      this.add(this.qualityOption);
      this.qualityOption.left = this.left + 10;
      this.qualityOption.y = this.volumeOption.y + this.volumeOption.height + this.rowSpacing;
      this.qualityOption.layout();
      this.qualityOption.action = new QualityOptionAction(this);
      // Quality 0 picks the first choice; any other value, not only 1, picks the second.
      switch(Resources.quality) {
      case 0:
         this.qualityOption.select(0, false);
         break;
      default:
         this.qualityOption.select(1, false);
      }

      this.powerSaveOption = new OptionList(AppContext.getInstance().powerSaveLabel, new String[]{AppContext.getInstance().powerSaveOnText, AppContext.getInstance().powerSaveOffText}, 10, 100);
      this.add(this.powerSaveOption);
      this.powerSaveOption.left = this.left + 10;
      this.powerSaveOption.y = this.qualityOption.y + this.qualityOption.height + this.rowSpacing;
      this.powerSaveOption.layout();
      this.powerSaveOption.action = new PowerSaveOptionAction(this);
      // Index 0 means power save on; saveSettings later stores this flag inverted in slot 24.
      if(Resources.powerSave) {
         this.powerSaveOption.select(0, false);
      } else {
         this.powerSaveOption.select(1, false);
      }

      this.levelOption = new OptionList(AppContext.getInstance().levelLabel, new String[]{AppContext.getInstance().levelText0, AppContext.getInstance().levelText1, AppContext.getInstance().levelText2, AppContext.getInstance().levelText3}, 10, 100);
      this.add(this.levelOption);
      this.levelOption.left = this.left + 10;
      this.levelOption.y = this.powerSaveOption.y + this.powerSaveOption.height + this.rowSpacing;
      this.levelOption.layout();
      this.levelOption.action = new LevelOptionAction(this);
      // Levels 0 to 2 select their own index; 3 and any out-of-range value select the last choice,
      // so a level of 7 shows as the fourth.
      switch(Resources.level) {
      case 0:
         this.levelOption.select(0, false);
         break;
      case 1:
         this.levelOption.select(1, false);
         break;
      case 2:
         this.levelOption.select(2, false);
         break;
      case 3:
      default:
         this.levelOption.select(3, false);
      }

      // Yes comes first, so for this and the following yes/no rows index 0 maps to true in the
      // matching Resources flag.
      this.vibrateOption = new OptionList(AppContext.getInstance().vibrateLabel, new String[]{AppContext.getInstance().yesText, AppContext.getInstance().noText}, 10, 100);
      this.add(this.vibrateOption);
      this.vibrateOption.left = this.left + 10;
      this.vibrateOption.y = this.levelOption.y + this.levelOption.height + this.rowSpacing;
      this.vibrateOption.layout();
      this.vibrateOption.action = new VibrateOptionAction(this);
      if(Resources.vibrate) {
         this.vibrateOption.select(0, false);
      } else {
         this.vibrateOption.select(1, false);
      }

      this.autoSaveOption = new OptionList(AppContext.getInstance().autoSaveLabel, new String[]{AppContext.getInstance().yesText, AppContext.getInstance().noText}, 10, 100);
      this.add(this.autoSaveOption);
      this.autoSaveOption.left = this.left + 10;
      this.autoSaveOption.y = this.vibrateOption.y + this.vibrateOption.height + this.rowSpacing;
      this.autoSaveOption.layout();
      // This action writes Resources.autoSave.
      this.autoSaveOption.action = new AutoSaveOptionAction(this);
      if(Resources.autoSave) {
         this.autoSaveOption.select(0, false);
      } else {
         this.autoSaveOption.select(1, false);
      }

      this.screenOption = new OptionList(AppContext.getInstance().screenLabel, new String[]{AppContext.getInstance().yesText, AppContext.getInstance().noText}, 10, 100);
      this.add(this.screenOption);
      this.screenOption.left = this.left + 10;
      this.screenOption.y = this.autoSaveOption.y + this.autoSaveOption.height + this.rowSpacing;
      this.screenOption.layout();
      // This action writes Resources.screenSetting.
      this.screenOption.action = new ScreenOptionAction(this);
      if(Resources.screenSetting) {
         this.screenOption.select(0, false);
      } else {
         this.screenOption.select(1, false);
      }

      // Controls choices are AppContext texts; index 0 maps to Resources.controls true, as
      // ControlsOptionAction writes it.
      this.controlsOption = new OptionList(AppContext.getInstance().controlsLabel, new String[]{AppContext.getInstance().controlsFirstChoice, AppContext.getInstance().controlsSecondChoice}, 10, 100);
      this.add(this.controlsOption);
      this.controlsOption.left = this.left + 10;
      this.controlsOption.y = this.screenOption.y + this.screenOption.height + this.rowSpacing;
      this.controlsOption.layout();
      this.controlsOption.action = new ControlsOptionAction(this);
      if(Resources.controls) {
         this.controlsOption.select(0, false);
      } else {
         this.controlsOption.select(1, false);
      }

      this.tipsOption = new OptionList(AppContext.getInstance().tipsLabel, new String[]{AppContext.getInstance().yesText, AppContext.getInstance().noText}, 10, 100);
      this.add(this.tipsOption);
      this.tipsOption.left = this.left + 10;
      this.tipsOption.y = this.controlsOption.y + this.controlsOption.height + this.rowSpacing;
      this.tipsOption.layout();
      this.tipsOption.action = new TipsOptionAction(this);
      if(Resources.tips) {
         this.tipsOption.select(0, false);
      } else {
         this.tipsOption.select(1, false);
      }

      this.confirmOption = new OptionList(AppContext.getInstance().confirmLabel, new String[]{AppContext.getInstance().yesText, AppContext.getInstance().noText}, 10, 100);
      this.add(this.confirmOption);
      this.confirmOption.left = this.left + 10;
      this.confirmOption.y = this.tipsOption.y + this.tipsOption.height + this.rowSpacing;
      this.confirmOption.layout();
      this.confirmOption.action = new ConfirmOptionAction(this);
      if(Resources.confirm) {
         this.confirmOption.select(0, false);
      } else {
         this.confirmOption.select(1, false);
      }

      // Buttons are created only after all fourteen rows, and initFocus runs last, once every row
      // and button has been added.
      this.createActions();
      this.initFocus();
   }

   /**
    * Rebuilds the row chain from scrollY so scrolling moves every row. The order must stay top to
    * bottom because each row's y comes from the row above. Here the language bar is placed from
    * scrollY, whereas the constructor built it from left.
    */
   protected void layoutItems() {
      // Example: scrollY -40 with rowSpacing 10 puts the bar at -30, and because of the chain
      // every row below moves by the same 40 pixels.
      this.languageList.y = this.scrollY + this.rowSpacing;
      this.soundOption.y = this.languageList.y + this.languageList.height + DeviceInfo.font.getHeight() + this.rowSpacing;
      this.soundOption.layout();
      this.musicOption.y = this.soundOption.y + this.soundOption.height + this.rowSpacing;
      this.musicOption.layout();
      this.tutorialOption.y = this.musicOption.y + this.musicOption.height + this.rowSpacing;
      this.tutorialOption.layout();
      this.fontOption.y = this.tutorialOption.y + this.tutorialOption.height + this.rowSpacing;
      this.fontOption.layout();
      this.volumeOption.y = this.fontOption.y + this.fontOption.height + this.rowSpacing;
      this.volumeOption.layout();
      this.qualityOption.y = this.volumeOption.y + this.volumeOption.height + this.rowSpacing;
      this.qualityOption.layout();
      this.powerSaveOption.y = this.qualityOption.y + this.qualityOption.height + this.rowSpacing;
      this.powerSaveOption.layout();
      this.levelOption.y = this.powerSaveOption.y + this.powerSaveOption.height + this.rowSpacing;
      this.levelOption.layout();
      this.vibrateOption.y = this.levelOption.y + this.levelOption.height + this.rowSpacing;
      this.vibrateOption.layout();
      this.autoSaveOption.y = this.vibrateOption.y + this.vibrateOption.height + this.rowSpacing;
      this.autoSaveOption.layout();
      this.screenOption.y = this.autoSaveOption.y + this.autoSaveOption.height + this.rowSpacing;
      this.screenOption.layout();
      this.controlsOption.y = this.screenOption.y + this.screenOption.height + this.rowSpacing;
      this.controlsOption.layout();
      this.tipsOption.y = this.controlsOption.y + this.controlsOption.height + this.rowSpacing;
      this.tipsOption.layout();
      this.confirmOption.y = this.tipsOption.y + this.tipsOption.height + this.rowSpacing;
      this.confirmOption.layout();
      // Runs once every row has its new y and has been laid out.
      this.updateLayout();
   }

   /**
    * Adds Save, a disabled Refresh and Cancel in that order; Save and Cancel reach this screen's
    * private methods through their actions.
    */
   private void createActions() {
      this.saveButton = new Button(AppContext.getInstance().saveText, new SaveAndReturnAction(this));
      this.add(this.saveButton);
      this.refreshButton = new Button(AppContext.getInstance().refreshText, new RefreshMenuAction(this));
      this.refreshButton.enabled = false;
      this.add(this.refreshButton);
      this.cancelButton = new Button(AppContext.getInstance().cancelText, new CancelSettingsAction(this));
      this.add(this.cancelButton);
   }

   /**
    * Writes back the level taken in the constructor, then applies the tab bar's language only when
    * it differs from GameEngine.languageIndex, so setLanguage is skipped if nothing changed.
    */
   private void restoreLevel() {
      Resources.level = this.savedLevel;
      if(this.languageList.selectedIndex != GameEngine.languageIndex) {
         GameEngine.languageIndex = this.languageList.selectedIndex;
         GameEngine.setLanguage(GameEngine.languages[GameEngine.languageIndex]);
      }

   }

   /**
    * Lets the base class paint first, then fills the area from (0, 0) at the screen's width and
    * height with white, over whatever the base drew there.
    */
   protected void paintBackground(Graphics g) {
      super.paintBackground(g);
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.width, this.height);
   }

   /**
    * Draws GameEngine.images[10] from left and top across the width, ending menuBarHeight minus 1
    * above the bottom; e.g. height 320 and a bar of 40 give a drawn height of 281.
    */
   protected void paintFooter(Graphics g) {
      GameEngine.drawBackground(g, GameEngine.images[10], this.left, this.top, this.width, this.height - Resources.menuBarHeight + 1);
   }

   /**
    * Only the first focused item gets the key. If no item has the focus, the key is dropped.
    */
   protected void handleInput(int keyPressed) {
      // Scans items in add order; focus movement goes through focusPrevious and focusNext, every
      // other key through forwardKey.
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i].isFocused()) {
            // option lists take every key themselves; other items move focus on -1 and -2
            if(this.items[i] instanceof OptionList) {
               this.forwardKey(keyPressed);
            } else if(keyPressed == -1) {
               this.focusPrevious();
            } else if(keyPressed == -2) {
               this.focusNext();
            } else {
               this.forwardKey(keyPressed);
            }
            break;
         }
      }

   }

   /**
    * Most slots come from the Resources and GameEngine fields that the option actions have
    * already updated. Only tutorial, sound, music, font and volume are read from the rows
    * themselves. The store is saved last.
    */
   private void saveSettings() {
      if(this.languageList != null) {
         // Save applies the tab bar's language, so slot 10 holds the language chosen there.
         GameEngine.languageIndex = this.languageList.selectedIndex;
         GameEngine.setLanguage(GameEngine.languages[GameEngine.languageIndex]);
      }

      // Written after the language is applied; e.g. picking the third tab, index 2, stores "2".
      SettingsStore.values[10] = String.valueOf(GameEngine.languageIndex);
      // Tutorial uses "1" and "2" rather than the 0/1 form of the other slots: first choice gives
      // "1", second gives "2".
      if(this.tutorialOption.getSelectedIndex() == 0) {
         SettingsStore.values[11] = "1";
      } else {
         SettingsStore.values[11] = "2";
      }

      // (index + 1) % 2 turns an on/off row into 1 for on and 0 for off: index 0 gives 1, index 1
      // gives 0. Slots 13 and 15 use the same form.
      SettingsStore.values[12] = String.valueOf((this.soundOption.getSelectedIndex() + 1) % 2);
      SettingsStore.values[13] = String.valueOf((this.musicOption.getSelectedIndex() + 1) % 2);
      SettingsStore.values[15] = String.valueOf((this.fontOption.getSelectedIndex() + 1) % 2);
      // Volume keeps the raw row index, 0 for the first choice and 1 for the second.
      SettingsStore.values[16] = String.valueOf(this.volumeOption.getSelectedIndex());
      // Stored inverted: power save off writes "1", on writes "0".
      if(!Resources.powerSave) {
         SettingsStore.values[24] = "1";
      } else {
         SettingsStore.values[24] = "0";
      }

      // Only levels 0 to 3 write slot 37; any other value leaves whatever text the slot already
      // held.
      if(Resources.level == 0) {
         SettingsStore.values[37] = "0";
      } else if(Resources.level == 1) {
         SettingsStore.values[37] = "1";
      } else if(Resources.level == 2) {
         SettingsStore.values[37] = "2";
      } else if(Resources.level == 3) {
         SettingsStore.values[37] = "3";
      }

      // Any quality other than 0 is stored as "1".
      if(Resources.quality == 0) {
         SettingsStore.values[42] = "0";
      } else {
         SettingsStore.values[42] = "1";
      }

      // From here on each flag is stored as "1" for true and "0" for false, in slots 41, 43, 44,
      // 47, 48 and 49.
      if(Resources.vibrate) {
         SettingsStore.values[41] = "1";
      } else {
         SettingsStore.values[41] = "0";
      }

      if(Resources.autoSave) {
         SettingsStore.values[43] = "1";
      } else {
         SettingsStore.values[43] = "0";
      }

      if(Resources.screenSetting) {
         SettingsStore.values[44] = "1";
      } else {
         SettingsStore.values[44] = "0";
      }

      if(Resources.controls) {
         SettingsStore.values[47] = "1";
      } else {
         SettingsStore.values[47] = "0";
      }

      if(Resources.tips) {
         SettingsStore.values[48] = "1";
      } else {
         SettingsStore.values[48] = "0";
      }

      if(Resources.confirm) {
         SettingsStore.values[49] = "1";
      } else {
         SettingsStore.values[49] = "0";
      }

      // Runs after every slot is set, so one save covers all of them.
      SettingsStore.getInstance().save();
   }

   protected void onKeyEvent(int keyPressed) {
      super.onKeyEvent(keyPressed);
   }

   /**
    * These static getters give the option action classes, which each hold this screen, access to
    * its private rows; each action reads getSelectedIndex from the row it belongs to.
    */
   static OptionList getSoundOption(SettingsScreen screen) {
      return screen.soundOption;
   }

   static OptionList getMusicOption(SettingsScreen screen) {
      return screen.musicOption;
   }

   static OptionList getFontOption(SettingsScreen screen) {
      return screen.fontOption;
   }

   static OptionList getVolumeOption(SettingsScreen screen) {
      return screen.volumeOption;
   }

   static OptionList getQualityOption(SettingsScreen screen) {
      return screen.qualityOption;
   }

   static OptionList getPowerSaveOption(SettingsScreen screen) {
      return screen.powerSaveOption;
   }

   static OptionList getLevelOption(SettingsScreen screen) {
      return screen.levelOption;
   }

   static OptionList getVibrateOption(SettingsScreen screen) {
      return screen.vibrateOption;
   }

   static OptionList getAutoSaveOption(SettingsScreen screen) {
      return screen.autoSaveOption;
   }

   static OptionList getScreenOption(SettingsScreen screen) {
      return screen.screenOption;
   }

   static OptionList getControlsOption(SettingsScreen screen) {
      return screen.controlsOption;
   }

   static OptionList getTipsOption(SettingsScreen screen) {
      return screen.tipsOption;
   }

   static OptionList getConfirmOption(SettingsScreen screen) {
      return screen.confirmOption;
   }

   /**
    * Static bridges through which SaveAndReturnAction and CancelSettingsAction run the private
    * saveSettings and restoreLevel.
    */
   static void saveSettingsFor(SettingsScreen screen) {
      screen.saveSettings();
   }

   static void restoreLevelFor(SettingsScreen screen) {
      screen.restoreLevel();
   }
}
