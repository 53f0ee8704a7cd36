/*
 * Restores the panel to its two standard buttons, primary then secondary, and sets property 13 to
 * -1.
 */
package unnamed;

class ResetCallback implements Action {

    final Panel panel;

    ResetCallback(Panel panel) {
        this.panel = panel;
    }

    @Override
    public void onAction() {
        panel.clear();
        panel.addButton(Resources.getPrimaryButton());
        panel.addButton(Resources.getSecondaryButton());
        panel.setProperty(13,
                -1);
    }
}
