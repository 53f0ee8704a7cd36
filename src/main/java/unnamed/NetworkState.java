package unnamed;

/**
 * Network state shared with the screens.
 */
class NetworkState {

   /** The main host the client is connected to. */
   static String currentHost;
   /** Log in again by itself; a login by hand clears it. */
   static boolean autoLogin;
}
