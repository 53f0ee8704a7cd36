package unnamed;

/**
 * The list of a node's sub-items under its name and text; each row opens its item over the list.
 */
public class ItemList extends BaseScreen {

   ItemList(MenuItemData node) {
      this.add(new TitleBar(node.getName(), node.text, this.width));
      for(int i = 0; i < node.items.length; ++i) {
         this.add(new Button(node.items[i].getName(), new SelectItemAction(this, node.items, i)));
      }

      this.layoutItems();
      this.setProperty(13, 1);
   }
}
