package unnamed;

class PlayCallback implements Action {

    final Panel panel;

    PlayCallback(Panel panel) {
        this.panel = panel;
    }

    @Override
    public void onAction() {
        // Always loads the first entry; throws if Resources.entries is empty.
        GameEngine.load(Resources.entries[0],
                GameEngine.getInstance(),
                true);
    }
}
