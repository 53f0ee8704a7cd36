package unnamed;

/**
 * The cipher for passwords sent to the servers: RC4 (ARCFOUR) under the session key.
 */
class Crypto {

   /**
    * The UTF-8 bytes of text, RC4-encrypted under key.
    */
   static byte[] encrypt(byte[] key, String text) {
      byte[] data = Packet.toBytes(text);
      int[] s = new int[256];
      for(int i = 0; i < 256; ++i) {
         s[i] = i;
      }

      int j = 0;
      for(int i = 0; i < 256; ++i) {
         j = j + s[i] + (key[i % key.length] & 255) & 255;
         int t = s[i];
         s[i] = s[j];
         s[j] = t;
      }

      byte[] out = new byte[data.length];
      int i = 0;
      j = 0;
      for(int k = 0; k < data.length; ++k) {
         i = i + 1 & 255;
         j = j + s[i] & 255;
         int t = s[i];
         s[i] = s[j];
         s[j] = t;
         out[k] = (byte)(data[k] ^ s[s[i] + s[j] & 255]);
      }

      return out;
   }
}
