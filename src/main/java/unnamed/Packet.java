package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * One packet of either socket. Main-socket fields are kept in order as ids with their bytes (an id
 * may repeat); push fields as key/value texts in order. The readers fill incoming packets the same
 * way.
 */
class Packet {

   /** Sent over the push socket instead of the main socket. */
   boolean push;
   /** Field ids (Short), in order. */
   Vector ids = new Vector();
   /** Field bytes (byte[]), one per id. */
   Vector values = new Vector();
   /** Push keys (String), in order. */
   Vector keys = new Vector();
   /** Push values (String), one per key. */
   Vector fields = new Vector();


   /**
    * A null text leaves the field out.
    */
   void put(short id, String value) {
      if(value != null) {
         this.put(id, toBytes(value));
      }
   }

   /**
    * Null leaves the field out.
    */
   void put(short id, byte[] value) {
      if(value != null) {
         this.ids.addElement(new Short(id));
         this.values.addElement(value);
      }
   }

   void put(short id, byte value) {
      this.put(id, new byte[]{value});
   }

   void put(short id, short value) {
      this.put(id, Codec.encodeShort(value));
   }

   void put(short id, int value) {
      this.put(id, new byte[]{(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value});
   }

   void put(short id, long value) {
      this.put(id, Codec.encodeLong(value));
   }

   /**
    * A push field; a null value is sent empty.
    */
   void putField(String key, String value) {
      this.keys.addElement(key);
      this.fields.addElement(value == null ? "" : value);
   }

   /**
    * The bytes of the first field with this id, or null.
    */
   byte[] get(short id) {
      for(int i = 0; i < this.ids.size(); ++i) {
         if(((Short)this.ids.elementAt(i)).shortValue() == id) {
            return (byte[])this.values.elementAt(i);
         }
      }

      return null;
   }

   /**
    * The first field with this id as UTF-8 text, or null.
    */
   String getString(short id) {
      byte[] b = this.get(id);
      if(b == null) {
         return null;
      }

      try {
         return new String(b, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e.toString());
      }
   }

   /**
    * The first field with this id as a big-endian number of 1, 2, 4 or 8 bytes (signed), or 0.
    */
   long getLong(short id) {
      byte[] b = this.get(id);
      if(b == null || b.length == 0) {
         return 0L;
      }

      long v = b[0];
      for(int i = 1; i < b.length; ++i) {
         v = v << 8 | b[i] & 255;
      }

      return v;
   }

   /**
    * The value of the first push field with this key, or null.
    */
   String getField(String key) {
      for(int i = 0; i < this.keys.size(); ++i) {
         if(key.equals(this.keys.elementAt(i))) {
            return (String)this.fields.elementAt(i);
         }
      }

      return null;
   }

   static byte[] toBytes(String text) {
      try {
         return text.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e.toString());
      }
   }
}
