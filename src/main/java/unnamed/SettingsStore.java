package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The stored settings: fifty text slots kept as one record of a RecordStore and read back at
 * start. The network client keeps its channel list (slot 30), status text (slot 31) and session
 * id (slot 32) here too, and its last contact list and bookmark page for this run.
 */
public class SettingsStore {

   private static final String STORE_NAME = "olame-settings";
   private static SettingsStore instance;
   static String[] values = new String[50];

   SavedItem[] savedItems;
   CachedPage bookmarkPage;


   public static SettingsStore getInstance() {
      if(instance == null) {
         instance = new SettingsStore();
         instance.load();
      }

      return instance;
   }

   /**
    * Reads the slots back; a missing store leaves them all null.
    */
   private void load() {
      try {
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         try {
            if(store.getNumRecords() > 0) {
               DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
               for(int i = 0; i < values.length; ++i) {
                  values[i] = in.readBoolean() ? in.readUTF() : null;
               }
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public void save() {
      try {
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(bytes);
         for(int i = 0; i < values.length; ++i) {
            out.writeBoolean(values[i] != null);
            if(values[i] != null) {
               out.writeUTF(values[i]);
            }
         }

         byte[] data = bytes.toByteArray();
         RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
         try {
            if(store.getNumRecords() > 0) {
               store.setRecord(1, data, 0, data.length);
            } else {
               store.addRecord(data, 0, data.length);
            }
         } finally {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   String getChannels() {
      return values[30];
   }

   void saveChannels(String channels) {
      values[30] = channels;
      this.save();
   }

   void saveStatusText(String text) {
      values[31] = text;
      this.save();
   }

   /**
    * True when id is the session id stored in slot 32.
    */
   boolean isSessionValid(long id) {
      return id != 0L && String.valueOf(id).equals(values[32]);
   }

   SavedItem[] getSavedItems() {
      return this.savedItems;
   }

   CachedPage getBookmarkPage() {
      return this.bookmarkPage;
   }
}
