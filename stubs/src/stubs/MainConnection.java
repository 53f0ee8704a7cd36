/*
 * Part of the stand-in for the two servers that cannot be had: one client connection of the main
 * server (port 1236). See StandInServer for the answers it gives.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class MainConnection implements Runnable {

   private static final int CHUNK = 4096;
   private static final int TEST_ROUNDS = 10;

   private final StandInServer server;
   private final Socket socket;
   private final DataOutputStream out;
   private String user;
   private boolean loggedIn;
   private byte[] key;
   private int upCount;
   private int upNext;
   private int upType;
   private boolean upDirect;
   private ByteArrayOutputStream upData;
   private byte[] down;
   private String downKey;
   private String downName;

   MainConnection(StandInServer server, Socket socket) throws IOException {
      this.server = server;
      this.socket = socket;
      this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
   }

   public void run() {
      try {
         DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
         for (;;) {
            Frame f = Frame.readMain(in);
            Frame a;
            synchronized (server) {
               a = handle(f);
            }
            if (a != null) {
               a.write(out);
            }
         }
      } catch (IOException e) {
         // the client went away, or drop/stop closed the socket
      } finally {
         close();
         synchronized (server) {
            StandInServer.User u = server.users.get(user);
            if (u != null && u.conn == this) {
               u.conn = null;
            }
         }
         server.forget(socket);
      }
   }

   void close() {
      try {
         socket.close();
      } catch (IOException ignored) {
      }
   }

   private StandInServer.User me() {
      return loggedIn ? server.users.get(user) : null;
   }

   private Frame error(int code, int err, String text) {
      server.print(user, code + " error " + err + ": " + text);
      return new Frame(code).addShort(1, err).add(8, text);
   }

   /** RC4 (ARCFOUR) of the client's Crypto.encrypt, undone under the session key issued here. */
   private String decrypt(byte[] data) {
      if (data == null || key == null) {
         return null;
      }
      try {
         Cipher c = Cipher.getInstance("ARCFOUR");
         c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
         return new String(c.doFinal(data), StandardCharsets.UTF_8);
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   private Frame handle(Frame f) {
      boolean login = f.code == 95 || f.code == 96 || f.code == 97 || f.code == 151 || f.code == 152;
      server.print(login || user == null ? f.str(2) : user, f.code + " " + f.describe());
      StandInServer.User u = me();
      switch (f.code) {
      case 95:
         user = f.str(2);
         if (server.redirect != null) {
            String host = server.redirect;
            server.redirect = null;
            server.print(user, "95 sent to " + host);
            return new Frame(95).add(9, host);
         }
         key = server.newKey();
         return new Frame(95).add(3, key);
      case 96:
      case 151:
         user = f.str(2);
         loggedIn = false;
         key = server.newKey();
         return new Frame(f.code).add(3, key);
      case 97:
      case 152:
         return login(f);
      case 42:
      case 90:
         return new Frame(f.code);
      case 89:
         return pushRegister(f);
      case 48: {
         StandInServer.PushAccount a = server.pushAccounts.get(f.str(2));
         if (a == null || a.tokens == null || !a.tokens[0].equals(f.str(77)) || !a.tokens[1].equals(f.str(76))) {
            return error(48, 5, "bad push tokens");
         }
         return new Frame(48);
      }
      case 113:
         return upload(f);
      case 114:
      case 94:
      case 93:
         return download(f);
      case 115: {
         int n = (int) f.num(214, 0);
         return n < TEST_ROUNDS ? new Frame(115).addShort(214, n).addShort(213, TEST_ROUNDS) : null;
      }
      case 116: {
         Object[] p = server.searchPage(user, f.str(30));
         return new Frame(116).addByte(28, (Integer) p[0]).add(27, (String) p[1]).add(8, (String) p[2]);
      }
      case 103: {
         String category = f.str(7);
         long pageId = f.num(72, 0);
         if (category == null && pageId != 0) {
            category = server.categoryOf(pageId);
         }
         String[] p = server.navigatePage(user, category);
         return new Frame(103).addLong(72, server.pageId(category)).add(27, p[0]).add(8, p[1]);
      }
      case 104: {
         String target = f.str(7);
         return new Frame(104).addLong(72, server.pageId("?" + target)).add(27, "Query: " + target)
               .add(8, server.userLines(target, null));
      }
      default:
         break;
      }
      // the rest changes the logged-in user's state, or is only printed
      if (u == null) {
         return f.code == 1 || f.code == 2 || f.code == 12 || f.code == 21 || f.code == 25 || f.code == 69
               ? error(f.code, 3, "not logged in") : null;
      }
      switch (f.code) {
      case 1: {
         Frame a = new Frame(1);
         for (StandInServer.User o : server.users.values()) {
            if (!o.name.equals(user)) {
               a.add(7, o.name).add(22, o.displayName).add(13, o.status);
            }
         }
         return a;
      }
      case 2:
         u.password = decrypt(f.get(43));
         u.displayName = f.str(22) != null ? f.str(22) : u.displayName;
         return null;
      case 12:
         if (f.str(22) != null) {
            u.displayName = f.str(22);
         }
         if (f.str(4) != null) {
            u.status = f.str(4);
         }
         if (f.get(23) != null) {
            u.image = f.get(23);
         } else if (f.str(24) != null && server.media.get(f.str(24)) != null) {
            u.image = server.media.get(f.str(24)).data;
         }
         return null;
      case 21:
         u.status = f.str(13) != null ? f.str(13) : "";
         return null;
      case 106:
         u.info = f.str(8) != null ? f.str(8) : "";
         return null;
      case 121:
         if (f.num(12, 0) == 0) {
            u.blocked.add(f.str(24));
         } else {
            u.blocked.remove(f.str(24));
         }
         return null;
      case 25: {
         if (!u.password.equals(decrypt(f.get(43)))) {
            return error(25, 2, "wrong password");
         }
         u.password = decrypt(f.get(46));
         server.print(user, "password changed");
         return new Frame(25);
      }
      case 69:
         u.presence = f.str(47);
         long poll = ++server.counter;
         server.print(user, "poll " + poll + " for " + u.presence);
         return new Frame(69).addLong(48, poll);
      default:
         return null;
      }
   }

   /** 97 and 152: the first login makes the account, later ones must give its password. */
   private Frame login(Frame f) {
      user = f.str(2);
      String pw = decrypt(f.get(43));
      if (user == null || pw == null) {
         return error(f.code, 2, "no user or password");
      }
      StandInServer.User u = server.users.get(user);
      if (u == null) {
         u = new StandInServer.User(user, pw);
         server.users.put(user, u);
         server.print(user, "account made");
      } else if (!u.password.equals(pw)) {
         return error(f.code, 2, "wrong password");
      }
      u.conn = this;
      loggedIn = true;
      return new Frame(f.code).add(2, user);
   }

   /** 89: the push account's password under the session key and the challenge its push socket got. */
   private Frame pushRegister(Frame f) {
      String name = f.str(2);
      String source = decrypt(f.get(43));
      StandInServer.PushAccount a = server.pushAccounts.get(name);
      if (a == null || a.challenge == null || !a.challenge.equals(f.str(73)) || source == null) {
         return error(89, 5, "no push challenge for " + name);
      }
      if (a.keySource == null) {
         a.keySource = source;
         server.print(name, "push account made");
      } else if (!a.keySource.equals(source)) {
         return error(89, 2, "wrong push password");
      }
      a.challenge = null;
      a.tokens = new String[] { server.newToken(), server.newToken(), server.newToken() };
      return new Frame(89).add(77, a.tokens[0]).add(76, a.tokens[1]).add(75, a.tokens[2]);
   }

   /** 113: the announcement (field 212) asks for chunk 0, each chunk asks for the next. */
   private Frame upload(Frame f) {
      if (f.get(212) != null) {
         upCount = (int) f.num(213, 1);
         upType = (int) f.num(68, 9);
         upDirect = f.num(10, 0) == 1;
         upData = new ByteArrayOutputStream();
         upNext = 0;
         return new Frame(113).addShort(214, 0);
      }
      int n = (int) f.num(214, -1);
      if (upData == null || n != upNext || me() == null) {
         return error(113, 6, "chunk " + n + " not expected");
      }
      upData.writeBytes(f.get(23) != null ? f.get(23) : new byte[0]);
      upNext++;
      if (upNext < upCount) {
         return new Frame(113).addShort(214, upNext);
      }
      byte[] data = upData.toByteArray();
      upData = null;
      long id = ++server.counter;
      char kind = upType == 10 ? 'P' : upType == 9 ? 'S' : upType == 13 ? 'V' : 'F';
      String mediaKey = "m" + kind + "-key-" + id;
      StandInServer.Media m = new StandInServer.Media(id, mediaKey, data);
      server.media.put(mediaKey, m);
      me().media.add(m);
      server.print(user, "stored media key " + mediaKey + " id " + id + ": " + data.length + " bytes in "
            + upCount + " chunks");
      Frame a = new Frame(113).add(24, mediaKey).addLong(15, id);
      return upDirect ? a.addByte(10, 1) : a;
   }

   /** 114 (media key), 94 (user: profile image), 93 (item id): chunk 0, then the chunk asked for. */
   private Frame download(Frame f) {
      if (f.get(214) == null) {
         down = null;
         if (f.code == 114) {
            StandInServer.Media m = server.media.get(f.str(24));
            down = m == null ? null : m.data;
            downKey = downName = f.str(24);
         } else if (f.code == 94) {
            String name = f.str(24) != null ? f.str(24) : f.str(7);
            StandInServer.User o = server.users.get(name);
            down = o == null ? null : o.image;
            downKey = name;
            downName = o == null ? null : o.displayName;
         } else {
            long id = f.num(15, 0);
            for (StandInServer.Media m : server.media.values()) {
               if (m.id == id) {
                  down = m.data;
                  downKey = downName = m.key;
               }
            }
         }
         if (down == null) {
            return error(f.code, 4, "nothing stored for " + (f.code == 93 ? f.num(15, 0) : downKey));
         }
      }
      int n = (int) f.num(214, 0);
      int m = Math.max(1, (down == null ? 0 : down.length + CHUNK - 1) / CHUNK);
      if (down == null || n >= m) {
         return error(f.code, 6, "no chunk " + n);
      }
      int from = n * CHUNK;
      byte[] part = Arrays.copyOfRange(down, Math.min(from, down.length), Math.min(from + CHUNK, down.length));
      return new Frame(f.code).addShort(214, n).addShort(213, m).addInt(37, down.length).add(24, downKey)
            .add(22, downName).add(23, part);
   }
}
