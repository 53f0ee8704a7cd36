package unnamed;

/**
 * What a button, menu row, option row or dialog choice runs when it is chosen.
 */
public interface Action {

   void onAction();
}
