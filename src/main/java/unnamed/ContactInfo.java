package unnamed;

/**
 * The logged-in user's own contact data.
 */
class ContactInfo {

   /** The own user id; downloads by name are keyed by it. */
   static long ownId;
}
