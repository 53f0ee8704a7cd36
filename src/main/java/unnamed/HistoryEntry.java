package unnamed;

/**
 * One navigation step: the category asked for and the page it was asked from.
 */
class HistoryEntry {

   String category;
   long pageId;
}
