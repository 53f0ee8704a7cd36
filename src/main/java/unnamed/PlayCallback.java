package unnamed;

class PlayCallback implements Action {

    final Panel panel;

    PlayCallback(Panel panel) {
        this.panel = panel;
    }

    @Override
    public void onAction() {
        // Always loads the first entry; throws if Resources2.entries is empty.
        GameEngine.load(Resources2.entries[0],
                GameEngine.getInstance(),
                true);
    }
}
