/*
 * Replaces the panel's buttons with one button per resource entry, each holding a LoadItemCallback
 * for that entry's index.
 */
package unnamed;

class LoadAllCallback implements Action {

    final Panel panel;

    LoadAllCallback(Panel panel) {
        this.panel = panel;
    }

    @Override
    public void onAction() {
        panel.clear();
        for(int i = 0;i < Resources.entries.length;i++) {
            var button = new Button(
                    Resources.entries[i].getName(),
                    new LoadItemCallback(this, i));
            panel.addButton(button);
        }
        // Six or fewer entries restore property 13 to the panel's initial value; more entries set
        // it to -1.
        if(Resources.entries.length <= 6) {
            panel.setProperty(13,
                    Panel.getInitialValue(panel));
        } else {
            panel.setProperty(13,
                    -1);
        }
    }
}
