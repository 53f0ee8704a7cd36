package unnamed;

/**
 * A downloaded item: its id, name and bytes.
 */
public class MediaItem {

   public long id;
   private String name;
   private byte[] data;


   public String getName() {
      return this.name;
   }

   void setName(String name) {
      this.name = name;
   }

   public byte[] getData() {
      return this.data;
   }

   void setData(byte[] data) {
      this.data = data;
   }
}
