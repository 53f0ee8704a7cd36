/*
 * Opens items[index] through GameEngine.openItem on the current screen, passing false; the index
 * is fixed when the action is created.
 */
package unnamed;

class SelectItemAction implements Action {

   private final MenuItemData[] items;
   private final int index;
   final ItemList list;


   SelectItemAction(ItemList list, MenuItemData[] items, int index) {
      this.list = list;
      this.items = items;
      this.index = index;
   }

   public void onAction() {
      GameEngine.openItem(this.items[this.index], GameEngine.currentScreen(), false);
   }
}
