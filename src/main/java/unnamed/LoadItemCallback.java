/*
 * Loads the resource entry at a fixed index into the engine when its button fires.
 */
package unnamed;

class LoadItemCallback implements Action {

    final LoadAllCallback parent;
    private final int index;

    LoadItemCallback(LoadAllCallback parent, int index) {
        this.parent = parent;
        this.index = index;
    }

    @Override
    public void onAction() {
        // The index is looked up in the entries array as it stands at press time.
        GameEngine.load(Resources.entries[index],
                GameEngine.getInstance(),
                true);
    }
}
