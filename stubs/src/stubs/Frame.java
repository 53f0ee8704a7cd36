/*
 * Part of the stand-in for the two servers that cannot be had (the main server, port 1236, and the
 * push server, port 5050). See StandInServer for the answers it gives.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One frame of either socket. Main: short code, short field count, then per field short id, int
 * length, bytes. Push: 'O','L','A','P', short version 1, short body length, short service, int
 * status, int session, then the body "key 0xC0 0x80 value 0xC0 0x80 ..." (push keys are numbers,
 * kept here as ids, values as UTF-8 bytes).
 */
final class Frame {

   /** Ids whose bytes the client sends as text; used only for the printed line. */
   private static final Set<Integer> TEXT = Set.of(2, 4, 5, 7, 8, 13, 14, 21, 22, 24, 26, 30, 39, 47, 50, 51,
         52, 61, 73, 76, 77, 78, 79, 80, 81, 82, 86, 87);

   /** Ids whose bytes are data or cipher text: printed by length only. */
   private static final Set<Integer> DATA = Set.of(23, 43, 46, 209);

   final int code;
   int status;
   int session;
   final boolean push;
   final List<Integer> ids = new ArrayList<>();
   final List<byte[]> values = new ArrayList<>();

   Frame(int code, boolean push) {
      this.code = code;
      this.push = push;
   }

   Frame(int code) {
      this(code, false);
   }

   Frame add(int id, byte[] value) {
      ids.add(id);
      values.add(value);
      return this;
   }

   Frame add(int id, String value) {
      return add(id, value.getBytes(StandardCharsets.UTF_8));
   }

   Frame addByte(int id, int v) {
      return add(id, new byte[] { (byte) v });
   }

   Frame addShort(int id, int v) {
      return add(id, ByteBuffer.allocate(2).putShort((short) v).array());
   }

   Frame addInt(int id, int v) {
      return add(id, ByteBuffer.allocate(4).putInt(v).array());
   }

   Frame addLong(int id, long v) {
      return add(id, ByteBuffer.allocate(8).putLong(v).array());
   }

   byte[] get(int id) {
      int i = ids.indexOf(id);
      return i < 0 ? null : values.get(i);
   }

   List<String> all(int id) {
      List<String> out = new ArrayList<>();
      for (int i = 0; i < ids.size(); i++) {
         if (ids.get(i) == id) {
            out.add(new String(values.get(i), StandardCharsets.UTF_8));
         }
      }
      return out;
   }

   String str(int id) {
      byte[] b = get(id);
      return b == null ? null : new String(b, StandardCharsets.UTF_8);
   }

   /** A big-endian number of 1, 2, 4 or 8 bytes (push: the decimal text); def when missing. */
   long num(int id, long def) {
      byte[] b = get(id);
      if (b == null) {
         return def;
      }
      if (push) {
         return Long.parseLong(new String(b, StandardCharsets.UTF_8).trim());
      }
      long v = b.length == 1 ? b[0] : 0;
      if (b.length > 1) {
         for (byte x : b) {
            v = (v << 8) | (x & 0xff);
         }
         v = b.length == 2 ? (short) v : b.length == 4 ? (int) v : v;
      }
      return v;
   }

   static Frame readMain(DataInputStream in) throws IOException {
      Frame f = new Frame(in.readShort());
      int n = in.readShort();
      for (int i = 0; i < n; i++) {
         int id = in.readShort();
         byte[] b = new byte[in.readInt()];
         in.readFully(b);
         f.add(id, b);
      }
      return f;
   }

   static Frame readPush(DataInputStream in) throws IOException {
      byte[] magic = new byte[4];
      in.readFully(magic);
      if (!"OLAP".equals(new String(magic, StandardCharsets.ISO_8859_1))) {
         throw new IOException("not a push frame");
      }
      in.readShort();
      byte[] body = new byte[in.readShort() & 0xffff];
      Frame f = new Frame(in.readShort(), true);
      f.status = in.readInt();
      f.session = in.readInt();
      in.readFully(body);
      List<byte[]> parts = new ArrayList<>();
      int start = 0;
      for (int i = 0; i + 1 < body.length; i++) {
         if ((body[i] & 0xff) == 0xC0 && (body[i + 1] & 0xff) == 0x80) {
            byte[] p = new byte[i - start];
            System.arraycopy(body, start, p, 0, p.length);
            parts.add(p);
            start = i + 2;
            i++;
         }
      }
      for (int i = 0; i + 1 < parts.size(); i += 2) {
         f.add(Integer.parseInt(new String(parts.get(i), StandardCharsets.UTF_8).trim()), parts.get(i + 1));
      }
      return f;
   }

   void write(DataOutputStream out) throws IOException {
      synchronized (out) {
         if (!push) {
            out.writeShort(code);
            out.writeShort(ids.size());
            for (int i = 0; i < ids.size(); i++) {
               out.writeShort(ids.get(i));
               out.writeInt(values.get(i).length);
               out.write(values.get(i));
            }
         } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < ids.size(); i++) {
               body.writeBytes(String.valueOf(ids.get(i)).getBytes(StandardCharsets.UTF_8));
               body.writeBytes(new byte[] { (byte) 0xC0, (byte) 0x80 });
               body.writeBytes(values.get(i));
               body.writeBytes(new byte[] { (byte) 0xC0, (byte) 0x80 });
            }
            out.writeBytes("OLAP");
            out.writeShort(1);
            out.writeShort(body.size());
            out.writeShort(code);
            out.writeInt(status);
            out.writeInt(session);
            body.writeTo(out);
         }
         out.flush();
      }
   }

   /** The fields as one line: text as text, numbers as numbers, the rest by its length. */
   String describe() {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < ids.size(); i++) {
         int id = ids.get(i);
         byte[] b = values.get(i);
         sb.append(i == 0 ? "" : " ").append(id).append('=');
         if (push || TEXT.contains(id)) {
            sb.append(new String(b, StandardCharsets.UTF_8).replace('\n', '|'));
         } else if (!DATA.contains(id) && (b.length == 1 || b.length == 2 || b.length == 4 || b.length == 8)) {
            long v = 0;
            for (byte x : b) {
               v = (v << 8) | (x & 0xff);
            }
            sb.append(b.length == 1 ? v : b.length == 2 ? (short) v : b.length == 4 ? (int) v : v);
         } else {
            sb.append('<').append(b.length).append(" bytes>");
         }
      }
      return sb.toString();
   }
}
