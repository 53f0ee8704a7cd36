package unnamed;

/**
 * Numbers as big-endian bytes, and the phone's cell location where the phone gives it.
 */
class Codec {

   static byte[] encodeShort(short value) {
      return new byte[]{(byte)(value >> 8), (byte)value};
   }

   static byte[] encodeLong(long value) {
      byte[] bytes = new byte[8];
      for(int i = 7; i >= 0; --i) {
         bytes[i] = (byte)value;
         value >>= 8;
      }

      return bytes;
   }

   /** The mobile country code, or null where the phone does not give it. */
   static String getMcc() {
      return System.getProperty("com.sonyericsson.net.mcc");
   }

   /** The mobile network code, or null. */
   static String getMnc() {
      return System.getProperty("com.sonyericsson.net.mnc");
   }

   /** The location area code, or null. */
   static String getLac() {
      return System.getProperty("com.sonyericsson.net.lac");
   }

   /** The cell id, or null. */
   static String getCellId() {
      return System.getProperty("com.sonyericsson.net.cellid");
   }
}
