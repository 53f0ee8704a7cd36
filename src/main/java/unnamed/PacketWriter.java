package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes packets to a socket's stream, each frame in one write. Main frame: short code, short field
 * count, then per field short id, int length, bytes. Push frame: 'O','L','A','P', short version 1,
 * short body length, short service, int status, int session, then each key and value followed by
 * the bytes 0xC0 0x80.
 */
class PacketWriter {

   private OutputStream out;


   PacketWriter(OutputStream out) {
      this.out = out;
   }

   void write(Packet packet, short code) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream frame = new DataOutputStream(bytes);
      frame.writeShort(code);
      frame.writeShort(packet.ids.size());
      for(int i = 0; i < packet.ids.size(); ++i) {
         byte[] value = (byte[])packet.values.elementAt(i);
         frame.writeShort(((Short)packet.ids.elementAt(i)).shortValue());
         frame.writeInt(value.length);
         frame.write(value);
      }

      this.out.write(bytes.toByteArray());
      this.out.flush();
   }

   void writePush(Packet packet, int type, long id, long session) throws IOException {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      for(int i = 0; i < packet.keys.size(); ++i) {
         byte[] key = Packet.toBytes((String)packet.keys.elementAt(i));
         byte[] value = Packet.toBytes((String)packet.fields.elementAt(i));
         body.write(key, 0, key.length);
         body.write(192);
         body.write(128);
         body.write(value, 0, value.length);
         body.write(192);
         body.write(128);
      }

      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream frame = new DataOutputStream(bytes);
      frame.write(new byte[]{79, 76, 65, 80});
      frame.writeShort(1);
      frame.writeShort(body.size());
      frame.writeShort(type);
      frame.writeInt((int)id);
      frame.writeInt((int)session);
      frame.write(body.toByteArray());
      this.out.write(bytes.toByteArray());
      this.out.flush();
   }

   void close() throws IOException {
      this.out.close();
   }
}
