package unnamed;

/**
 * One entry of the contact list the main server sends (answer 1).
 */
public class SavedItem {

   /** The contact's user name. */
   public String id;
   /** The contact's display name, or null. */
   public String name;
   /** The contact's status text, or null. */
   public String status;
}
