/*
 * Builds a help page from AppContext texts: a title bar, an accept entry that addItem stacks below
 * it, and accept, terms and exit buttons. The entry and the accept button share one
 * ExitToMenuAction, terms opens termUrl, and exit ends the MIDlet; the help notice is shown last.
 */
package unnamed;

public class HelpScreen extends BaseScreen {

   private TitleBar headerBar;
   private ScrollableMenu menuList;
   private Button exitButton;
   private Button openUrlButton;
   private Button homeButton;
   private String termUrl = "http://legal.example";


   public HelpScreen() {
      this.headerBar = new TitleBar(AppContext.getInstance().helpTitle, AppContext.getInstance().helpText, this.width);
      this.addItem(this.headerBar);
      // The entry is centred: x is a sixth of the width and its width two thirds, so a 240-wide
      // screen gives x 40, width 160 and 40 spare on each side; height is one font line plus 6,
      // and the y of 0 is replaced by addItem.
      this.menuList = new ScrollableMenu(AppContext.getInstance().acceptText, new ExitToMenuAction(this), this.width / 6, 0, 2 * this.width / 3, DeviceInfo.font.getHeight() + 6);
      this.addItem(this.menuList);
      this.menuList.setFocused(true);
      this.exitButton = new Button(AppContext.getInstance().exitText, new ExitAppAction(this));
      this.openUrlButton = new Button(AppContext.getInstance().termsText, new OpenTermUrlAction(this));
      this.homeButton = new Button(AppContext.getInstance().acceptText, this.menuList.action);
      this.add(this.homeButton);
      this.add(this.openUrlButton);
      this.add(this.exitButton);
      GameEngine.showMessage(AppContext.getInstance().helpNotice);
   }

   // places the item below the last one added
   private void addItem(MenuItem item) {
      // The first item goes 5 below the top plus header height and scrollY. Later items go 5 past
      // the previous item's y plus its height.
      if(this.items != null && this.items.length != 0) {
         item.y = this.items[this.items.length - 1].y + this.items[this.items.length - 1].height + 5;
      } else {
         item.y = this.top + 5 + this.headerHeight + this.scrollY;
      }

      this.add(item);
   }

   static String getTermUrl(HelpScreen screen) {
      return screen.termUrl;
   }
}
