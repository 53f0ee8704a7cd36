/*
 * Stand-in for the two servers that cannot be had: ConnectionManager's main server (port 1236) and
 * push server (port 5050), both served by this one small program on 127.0.0.1. It keeps its own
 * state (accounts, statuses, profile images, media, push accounts, polls), answers from it, and
 * prints one line per request: user, code, decoded fields.
 *
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.StandInServer [-Dexec.args="--redirect localhost"]
 * Option --redirect HOST: the next login (95) is answered with HOST, so the client switches host.
 * Console word: drop USER closes USER's main connection (the client reconnects with 151/152) and
 * logs USER's push account off.
 *
 * Answers on the main socket carry the code of the request they answer. Field ids:
 *   1 error code (short) and 8 error text: an answer with field 1 is an error answer
 *   2 user name, 3 session key (bytes), 9 host, 7 contact, 22 display name, 13 status
 *   214 chunk n, 213 chunk count m (short), 37 total bytes (int), 23 data, 24 media key, 15 item id (long),
 *   10 direct upload (byte 1), 27 page title, 28 page kind (byte: 0 page, 1 list, 2 bookmarks),
 *   8 page content, 72 page id (long), 48 poll id (long), 77/76/75 push tokens A/B/C
 *
 *   95 -> 3 key, or 9 host (the redirected login)   96, 151 -> 3 key
 *   97, 152 -> 2 user: login accepted               42, 90, 25, 48 -> no fields: done
 *   89 -> 77, 76, 75 tokens                         1 -> per contact 7, 22, 13
 *   113 -> 214 n: send chunk n; or 24 key, 15 id [, 10]: stored
 *   114, 94, 93 -> 214 n, 213 m, 37 total, 24 key, 22 name, 23 data (chunks of 4096)
 *   115 -> 214 n, 213 m: the test ends with n = m - 1
 *   116 -> 28 kind, 27 title, 8 content            103, 104 -> 72 page id, 27 title, 8 content
 *   69 -> 48 poll id
 * Push socket (header: service = the request's push type, status, session), keys as text:
 *   87 -> "78" push address, "73" challenge (the client hands both on in 89)
 *   84 -> status 0: login accepted, push session in the header; else status = error code, "8" text
 *   service 2 -> log-off (a newer login of the account, or drop)
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class StandInServer {

   static final class User {
      final String name;
      String password;
      String displayName;
      String status = "";
      String info = "";
      String presence;
      byte[] image;
      final TreeSet<String> blocked = new TreeSet<>();
      final List<Media> media = new ArrayList<>();
      MainConnection conn;

      User(String name, String password) {
         this.name = name;
         this.password = password;
         this.displayName = name;
      }
   }

   static final class Media {
      final long id;
      final String key;
      final byte[] data;

      Media(long id, String key, byte[] data) {
         this.id = id;
         this.key = key;
         this.data = data;
      }
   }

   static final class PushAccount {
      final String name;
      String keySource;
      String challenge;
      String[] tokens;
      String status = "";
      PushConnection conn;

      PushAccount(String name) {
         this.name = name;
      }
   }

   final Map<String, User> users = new LinkedHashMap<>();
   final Map<String, Media> media = new LinkedHashMap<>();
   final Map<String, PushAccount> pushAccounts = new LinkedHashMap<>();
   final Map<String, Long> pageIds = new LinkedHashMap<>();
   final SecureRandom random = new SecureRandom();
   long counter;
   volatile String redirect;

   /** Every line printed, for whoever runs it in-process. */
   public final List<String> lines = Collections.synchronizedList(new ArrayList<>());

   private final List<ServerSocket> servers = new ArrayList<>();
   private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());

   public static void main(String[] args) throws IOException {
      StandInServer s = start(args);
      BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
      String line;
      while ((line = console.readLine()) != null) {
         String[] w = line.trim().split("\\s+");
         if (w.length == 2 && w[0].equals("drop")) {
            s.drop(w[1]);
         } else if (line.trim().length() > 0) {
            System.out.println("console: drop USER");
         }
      }
      // no console (e.g. stdin closed): keep serving
      for (;;) {
         try {
            Thread.sleep(60000L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   /** Listens on 127.0.0.1:1236 and :5050; args as on the command line. */
   public static StandInServer start(String... args) throws IOException {
      StandInServer s = new StandInServer();
      for (int i = 0; i + 1 < args.length; i++) {
         if (args[i].equals("--redirect")) {
            s.redirect = args[i + 1];
         }
      }
      try {
         s.listen(1236, false);
         s.listen(5050, true);
      } catch (IOException e) {
         s.stop();
         throw e;
      }
      s.print("stand-in", "listening on 127.0.0.1:1236 (main) and 127.0.0.1:5050 (push)"
            + (s.redirect != null ? ", next login redirected to " + s.redirect : ""));
      return s;
   }

   private void listen(int port, boolean push) throws IOException {
      ServerSocket ss = new ServerSocket();
      ss.setReuseAddress(true);
      ss.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
      servers.add(ss);
      Thread t = new Thread(() -> {
         while (!ss.isClosed()) {
            try {
               Socket so = ss.accept();
               sockets.add(so);
               Runnable r = push ? new PushConnection(this, so) : new MainConnection(this, so);
               Thread c = new Thread(r, (push ? "push " : "main ") + so.getPort());
               c.setDaemon(true);
               c.start();
            } catch (IOException e) {
               // closed by stop()
            }
         }
      }, "accept " + port);
      t.setDaemon(true);
      t.start();
   }

   public void stop() {
      for (ServerSocket ss : servers) {
         try {
            ss.close();
         } catch (IOException ignored) {
         }
      }
      synchronized (sockets) {
         for (Socket so : sockets) {
            try {
               so.close();
            } catch (IOException ignored) {
            }
         }
      }
   }

   /** Closes the user's main connection and logs the push account of that name off. */
   public synchronized void drop(String name) {
      User u = users.get(name);
      if (u != null && u.conn != null) {
         u.conn.close();
         print(name, "dropped");
      }
      PushAccount a = pushAccounts.get(name);
      if (a != null && a.conn != null) {
         a.conn.logOff();
         print(name, "push logged off");
      } else if (u == null || u.conn == null) {
         print(name, "has no connection");
      }
   }

   void print(String who, String what) {
      String line = (who == null ? "-" : who) + " " + what;
      lines.add(line);
      System.out.println(line);
   }

   void forget(Socket so) {
      sockets.remove(so);
   }

   byte[] newKey() {
      byte[] k = new byte[16];
      random.nextBytes(k);
      return k;
   }

   String newToken() {
      return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
   }

   long pageId(String category) {
      String c = category == null ? "" : category;
      Long id = pageIds.get(c);
      if (id == null) {
         id = (long) (pageIds.size() + 1);
         pageIds.put(c, id);
      }
      return id;
   }

   String categoryOf(long pageId) {
      for (Map.Entry<String, Long> e : pageIds.entrySet()) {
         if (e.getValue() == pageId) {
            return e.getKey().length() == 0 ? null : e.getKey();
         }
      }
      return null;
   }

   /** "name: status" lines of the users whose name or status holds the text (all for null). */
   String userLines(String text, String except) {
      StringBuilder sb = new StringBuilder();
      for (User u : users.values()) {
         if (u.name.equals(except)) {
            continue;
         }
         if (text == null || u.name.contains(text.toLowerCase()) || u.status.contains(text)) {
            sb.append(u.name).append(": ").append(u.status).append('\n');
         }
      }
      return sb.toString();
   }

   /** 116: kind, title, content of the search page key for user. */
   Object[] searchPage(String user, String key) {
      if (key == null) {
         return new Object[] { 0, "Home", userLines(null, null) };
      }
      if (key.equals("bookmark")) {
         return new Object[] { 2, "Bookmarks", userLines(null, user) };
      }
      return new Object[] { 1, "Search: " + key, userLines(key, null) };
   }

   /** 103: title and content of a category: the root, "users", "media" (own uploads) or a user. */
   String[] navigatePage(String user, String category) {
      if (category == null) {
         return new String[] { "Ola", "users\nmedia\n" };
      }
      if (category.equals("users")) {
         return new String[] { "Users", userLines(null, null) };
      }
      User me = users.get(user);
      if (category.equals("media") && me != null) {
         StringBuilder sb = new StringBuilder();
         for (Media m : me.media) {
            sb.append(m.key).append(' ').append(m.id).append(' ').append(m.data.length).append('\n');
         }
         return new String[] { "Media", sb.toString() };
      }
      User u = users.get(category);
      if (u != null) {
         return new String[] { u.name, u.displayName + "\n" + u.status + "\n" + u.info + "\n" };
      }
      return new String[] { category, "" };
   }
}
