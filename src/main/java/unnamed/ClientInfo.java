package unnamed;

/**
 * The device description a login may carry (field 39).
 */
class ClientInfo {

   private static ClientInfo instance;


   static ClientInfo getInstance() {
      if(instance == null) {
         instance = new ClientInfo();
      }

      return instance;
   }

   /**
    * Platform, locale, profiles and configuration of the device, ';'-separated.
    */
   String getInfo() {
      return System.getProperty("microedition.platform") + ";" + System.getProperty("microedition.locale") + ";" + System.getProperty("microedition.profiles") + ";" + System.getProperty("microedition.configuration");
   }
}
