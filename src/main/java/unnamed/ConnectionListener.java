package unnamed;

/**
 * What the caller of ConnectionManager is told: connection changes, errors, progress, and the
 * answers the readers hand on.
 */
public interface ConnectionListener {

   /** The main socket to host:port is open. */
   void onConnected(String host, String port);

   /** The connection reached a stage: 0 main login sent, 1 push socket open. */
   void onConnectionStage(short stage);

   /** A login step: 0 the main login is sent, 1 the push login is sent. */
   void onLoginProgress(short step);

   /** The main server moved the client: to host (step 0), or the push registration began (null host, step 1). */
   void onServerChange(String host, short step);

   /** The main socket closed; a reconnect runs. */
   void onDisconnected();

   /** The reconnect's re-login was accepted. */
   void onReconnected();

   /** Reconnecting failed; everything is reset. */
   void onConnectionLost();

   /** A packet is being sent. */
   void onActivity();

   /**
    * An error: code is the client's code (1 no host, 30 no push host, 31 no permission, 33 not
    * connected, 41 offline) or the server's; source names what it concerns, null when nothing.
    */
   void onError(String source, int code, String text);

   /** Transfer progress: step of steps, offset bytes of total. */
   void onProgress(int step, int steps, int offset, int total);

   /** A download finished. */
   void onMediaLoaded(MediaItem item);

   /** A profile image download finished. */
   void onProfileImage(MediaItem item);

   /** The saved items (contact list). */
   void onSavedItems(SavedItem[] items, short kind);

   /** A query for text was sent. */
   void onQuerySent(String text, short kind);

   void showPage(String title, String content);

   void showList(String title, String content);

   void showBookmarks(String title, String content);
}
