package unnamed;

/**
 * A page kept in the bookmark cache: its kind (0 page, 1 list, 2 bookmarks), title and content,
 * the search key it was asked for and when it was cached.
 */
class CachedPage {

   private byte kind;
   private String title;
   private String content;
   private String key;
   private long timestamp;


   byte getKind() {
      return this.kind;
   }

   void setKind(byte kind) {
      this.kind = kind;
   }

   String getTitle() {
      return this.title;
   }

   void setTitle(String title) {
      this.title = title;
   }

   String getContent() {
      return this.content;
   }

   void setContent(String content) {
      this.content = content;
   }

   String getKey() {
      return this.key;
   }

   void setKey(String key) {
      this.key = key;
   }

   long getTimestamp() {
      return this.timestamp;
   }

   void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
