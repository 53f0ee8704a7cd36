package example;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.microemu.app.Headless;

import com.mg.ola.me.main.OlaMEMIDlet;

import unnamed.ConnectionListener;
import unnamed.ConnectionManager;
import unnamed.MediaItem;

/**
 * How a caller uses the network client: starts the MIDlet in MicroEmulator's Headless (the client
 * needs its record store and application properties), hands ConnectionManager a listener that
 * prints each callback, and drives its public calls against a running stand-in
 * (stubs.StandInServer): two logins, a message, a status, an upload and its download, a page and
 * back, and the push login.
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=example.ClientExample
 */
public class ClientExample {

   private static final BlockingQueue<Object[]> CALLS = new LinkedBlockingQueue<>();

   public static void main(String[] args) throws Exception {
      Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "olame.jad", "--appclassloader", "system",
            "com.mg.ola.me.main.OlaMEMIDlet"});
      for (int i = 0; OlaMEMIDlet.instance == null && i < 400; i++) {
         Thread.sleep(50);
      }

      ConnectionManager cm = ConnectionManager.getInstance();
      cm.setListener((ConnectionListener) Proxy.newProxyInstance(ClientExample.class.getClassLoader(),
            new Class<?>[] {ConnectionListener.class}, (proxy, m, a) -> {
               if (m.getDeclaringClass() == Object.class) {
                  return m.getName().equals("equals") ? proxy == a[0] : m.getName().equals("hashCode") ? 1 : "listener";
               }
               System.out.println("listener: " + m.getName() + (a == null ? "" : " " + Arrays.deepToString(a)));
               CALLS.add(new Object[] {m.getName(), a});
               return null;
            }));

      // two users; each login is followed by its contact list
      for (String user : new String[] {"bob", "alice"}) {
         cm.login(user, user + "-secret", (short) 0, (byte) 0);
         Thread.sleep(1000);
         cm.requestContacts();
         await("onSavedItems");
      }

      cm.sendMessage(new String[] {"bob"}, "Hello Bob", (short) 0);
      cm.sendConfig((short) 1, (short) 0, "at lunch", (short) 0);

      // upload 6000 bytes (two chunks), find its media key on the "media" page, download it back
      byte[] file = new byte[6000];
      Arrays.fill(file, (byte) 'x');
      cm.sendImageData(file, false);
      Object[] step;
      do {
         step = await("onProgress");
      } while (!step[0].equals(step[1]));
      Thread.sleep(500);
      cm.sendNavigate("media", 0, false);
      String key = ((String) await("showPage")[1]).split(" ")[0];
      cm.sendAccountLookup(key);
      MediaItem item = (MediaItem) await("onMediaLoaded")[0];
      System.out.println("downloaded " + key + ": same bytes " + Arrays.equals(file, item.getData()));

      // a page, then back to the one before it
      cm.sendNavigate("users", 0, false);
      await("showPage");
      cm.goBack();
      await("showPage");

      // the push account: 90, push 87, 89 with the tokens, push login 84
      cm.login("alice", "alice-push-key", (short) 2, (byte) 1);
      await("onLoginProgress");
      Thread.sleep(1000);
      System.out.println("done");
      System.exit(0);
   }

   /** Waits up to 10 s for the callback of that name and returns its arguments. */
   private static Object[] await(String name) throws InterruptedException {
      for (;;) {
         Object[] call = CALLS.poll(10, TimeUnit.SECONDS);
         if (call == null) {
            System.out.println("no " + name + " within 10 s: is the stand-in running?");
            System.exit(1);
         }
         if (call[0].equals(name)) {
            return (Object[]) call[1];
         }
      }
   }
}
