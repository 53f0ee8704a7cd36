package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Test harness: the real MIDlet in MicroEmulator's Headless, in this JVM (one MIDlet per JVM;
 * surefire forks one JVM per test class).
 * <ul>
 * <li>{@link #start()}: starts it (in-memory RMS, olame.jad's properties, system class loader)
 * and returns once OlaMEMIDlet.instance is set; later calls return at once.</li>
 * <li>{@link #key(int)}: presses and releases a key code through the display (-1 UP, -2 DOWN,
 * -3 LEFT, -4 RIGHT, -5 FIRE) and waits until the MIDlet has handled it.</li>
 * <li>{@link #command(String)}: runs the soft-key command of that label on the current
 * displayable, the way the device's soft key does, and waits.</li>
 * <li>{@link #current()}: the displayable shown now; {@link #waitFor(Class)} waits up to 20 s
 * until one of that class is shown and returns it.</li>
 * <li>{@link #platformRequests}: every URL the MIDlet passed to platformRequest.</li>
 * <li>{@link #reloadStore()}: drops SettingsStore's slots and reads them back from the
 * RecordStore, as a restart of the MIDlet does.</li>
 * </ul>
 */
public final class Emulator {

   public static final List<String> platformRequests = new CopyOnWriteArrayList<>();

   private Emulator() {
   }

   public static synchronized void start() throws Exception {
      if (OlaMEMIDlet.instance != null) {
         return;
      }
      Headless.main(new String[] {"--rms", "memory", "--propertiesjad", "olame.jad", "--appclassloader", "system",
            "com.mg.ola.me.main.OlaMEMIDlet"});
      long end = System.currentTimeMillis() + 20000;
      while (OlaMEMIDlet.instance == null && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
      if (OlaMEMIDlet.instance == null) {
         throw new IllegalStateException("MIDlet did not start");
      }
      MicroEmulator real = MIDletBridge.getMicroEmulator();
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Emulator.class.getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
               if (method.getName().equals("platformRequest")) {
                  platformRequests.add((String) args[0]);
               }
               return method.invoke(real, args);
            }));
   }

   private static DisplayAccess access() {
      return MIDletBridge.getMIDletAccess(OlaMEMIDlet.instance).getDisplayAccess();
   }

   public static Displayable current() {
      return Display.getDisplay(OlaMEMIDlet.instance).getCurrent();
   }

   public static void key(int code) throws InterruptedException {
      DisplayAccess display = access(); // fetched once: a key that ends the MIDlet drops it
      display.keyPressed(code);
      display.keyReleased(code);
      settle();
   }

   public static void command(String label) throws Exception {
      Displayable shown = current();
      Method commands = Displayable.class.getDeclaredMethod("getCommands");
      commands.setAccessible(true);
      for (Object c : (Vector<?>) commands.invoke(shown)) {
         if (((Command) c).getLabel().equals(label)) {
            Display.getDisplay(OlaMEMIDlet.instance).callSerially(() -> access().commandAction((Command) c, shown));
            settle();
            return;
         }
      }
      throw new IllegalArgumentException("no command " + label + " on " + shown);
   }

   @SuppressWarnings("unchecked")
   public static <T> T waitFor(Class<T> type) throws InterruptedException {
      long end = System.currentTimeMillis() + 20000;
      while (!type.isInstance(current()) && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
      if (!type.isInstance(current())) {
         throw new AssertionError("expected " + type.getSimpleName() + ", showing " + current());
      }
      return (T) current();
   }

   public static void reloadStore() throws Exception {
      Field instance = SettingsStore.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
      Arrays.fill(SettingsStore.values, null);
      SettingsStore.getInstance();
   }

   /**
    * Waits until the event queue has run twice, so a screen set by a handler is shown too; returns
    * early once the MIDlet has ended (its queue stops then).
    */
   private static void settle() throws InterruptedException {
      for (int i = 0; i < 2; i++) {
         CountDownLatch done = new CountDownLatch(1);
         Display.getDisplay(OlaMEMIDlet.instance).callSerially(done::countDown);
         long end = System.currentTimeMillis() + 10000;
         while (!done.await(50, TimeUnit.MILLISECONDS)) {
            if (MIDletBridge.getCurrentMIDlet() != OlaMEMIDlet.instance) {
               return;
            }
            if (System.currentTimeMillis() > end) {
               throw new IllegalStateException("event queue stuck");
            }
         }
      }
   }
}
