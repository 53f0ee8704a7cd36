package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The main server hosts, and the store of downloaded items by key (kept for this run).
 */
class ResourceLoader {

   private static ResourceLoader instance;
   private Hashtable data = new Hashtable();
   private Hashtable names = new Hashtable();


   static ResourceLoader getInstance() {
      if(instance == null) {
         instance = new ResourceLoader();
      }

      return instance;
   }

   /**
    * The host saved by saveHost (SettingsStore slot 33) first, then the hosts of the application
    * property Ola-Hosts (comma separated) without repeating the saved one.
    */
   String[] getHosts() {
      String saved = SettingsStore.getInstance().values[33];
      String[] listed = TextUtil.split(OlaMEMIDlet.instance.getAppProperty("Ola-Hosts"), ",");
      Vector hosts = new Vector();
      if(saved != null) {
         hosts.addElement(saved);
      }

      for(int i = 0; i < listed.length; ++i) {
         String host = listed[i].trim();
         if(!host.equals(saved)) {
            hosts.addElement(host);
         }
      }

      String[] result = new String[hosts.size()];
      hosts.copyInto(result);
      return result;
   }

   void saveHost(String host) {
      SettingsStore.getInstance().values[33] = host;
      SettingsStore.getInstance().save();
   }

   /**
    * Keeps a downloaded item under its key with its name.
    */
   void cacheData(String key, String name, byte[] bytes) {
      this.data.put(key, bytes);
      if(name != null) {
         this.names.put(key, name);
      } else {
         this.names.remove(key);
      }
   }

   byte[] getCachedData(String key) {
      return (byte[])this.data.get(key);
   }

   String getCachedName(String key) {
      return (String)this.names.get(key);
   }

   /**
    * Forgets the item kept under user (the own profile image).
    */
   void clearCache(String user) {
      this.data.remove(user);
      this.names.remove(user);
   }

   /**
    * The stored bytes for an id, null when none were stored.
    */
   byte[] loadBytes(String id) {
      return (byte[])this.data.get(id);
   }
}
