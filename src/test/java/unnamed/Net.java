package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.StandInServer;

/**
 * Network test harness: the MIDlet (Emulator), the stand-in servers in this JVM, and a listener
 * that records every callback as "name arg arg ..." with bounded waits on them and on the lines the
 * stand-in prints.
 */
final class Net {

   static StandInServer server;
   static ConnectionManager cm;
   static final List<String> calls = new CopyOnWriteArrayList<>();
   static final List<Object[]> args = new CopyOnWriteArrayList<>();

   private Net() {
   }

   /** Starts both, with the server options given; saved is a host saved before the client starts. */
   static void start(String saved, String... serverArgs) throws Exception {
      // another run on this machine may hold the ports for a while
      for (long end = System.currentTimeMillis() + 60000; server == null; Thread.sleep(250)) {
         try {
            server = StandInServer.start(serverArgs);
         } catch (java.net.BindException e) {
            if (System.currentTimeMillis() > end) {
               throw e;
            }
         }
      }
      Emulator.start();
      if (saved != null) {
         ResourceLoader.getInstance().saveHost(saved);
      }
      cm = ConnectionManager.getInstance();
      cm.setListener((ConnectionListener) Proxy.newProxyInstance(Net.class.getClassLoader(),
            new Class<?>[] {ConnectionListener.class}, (p, m, a) -> {
               if (m.getDeclaringClass() == Object.class) {
                  return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : "rec";
               }
               StringBuilder sb = new StringBuilder(m.getName());
               for (Object o : a == null ? new Object[0] : a) {
                  sb.append(' ').append(o instanceof Object[] ? Arrays.toString((Object[]) o) : o);
               }
               args.add(a);
               calls.add(sb.toString());
               return null;
            }));
   }

   static void until(String what, BooleanSupplier done) throws InterruptedException {
      long end = System.currentTimeMillis() + 10000;
      while (!done.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + "; calls " + calls + "; server "
                  + server.lines);
         }
         Thread.sleep(10);
      }
   }

   static int mark() {
      return calls.size();
   }

   /** The index of the first callback from index from on that starts with prefix. */
   static int call(int from, String prefix) throws InterruptedException {
      int[] at = { -1 };
      until("call " + prefix, () -> {
         for (int i = from; i < calls.size(); i++) {
            if (calls.get(i).startsWith(prefix)) {
               at[0] = i;
               return true;
            }
         }
         return false;
      });
      return at[0];
   }

   static boolean called(int from, String prefix) {
      return calls.subList(from, calls.size()).stream().anyMatch(c -> c.startsWith(prefix));
   }

   /** The first line the stand-in printed from index from on that holds text. */
   static String line(int from, String text) throws InterruptedException {
      String[] at = { null };
      until("server line " + text, () -> {
         for (int i = from; i < server.lines.size(); i++) {
            if (server.lines.get(i).contains(text)) {
               at[0] = server.lines.get(i);
               return true;
            }
         }
         return false;
      });
      return at[0];
   }

   static int lines() {
      return server.lines.size();
   }

   /** Logs user in on the main server and waits until the login is accepted. */
   static void login(String user, String password) throws InterruptedException {
      int from = lines();
      Resources.connected = false;
      cm.login(user, password, (short) 0, (byte) 0);
      line(from, user + " 97 ");
      until("connected", () -> Resources.connected && cm.state == 4);
   }

   /** A private field of the client, read, or set when a value is given. */
   static Object field(String name, Object... value) {
      try {
         Field f = ConnectionManager.class.getDeclaredField(name);
         f.setAccessible(true);
         if (value.length > 0) {
            f.set(cm, value[0]);
         }
         return f.get(cm);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
