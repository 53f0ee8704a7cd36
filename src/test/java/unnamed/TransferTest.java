package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Uploads in chunks (busy dialog, blocked targets) and downloads by key, own profile image and
 * item id, with progress and the cache, against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferTest {

   /**
    * Filled with (byte)(i * 7) in start(), so neighbouring bytes differ and a misplaced or
    * repeated chunk fails the array comparisons.
    */
   static final byte[] DATA = new byte[10000];
   static String key;
   static long id;

   @BeforeClass
   public static void start() throws Exception {
      for (int i = 0; i < DATA.length; i++) {
         DATA[i] = (byte) (i * 7);
      }
      Net.start(null);
      Net.login("alice", "a");
   }

   @AfterClass
   public static void stop() {
      Net.server.stop();
   }

   /**
    * Each search starts one past the previous match, so the steps must appear in the order given.
    */
   private static void progress(int from, String... steps) throws InterruptedException {
      for (String s : steps) {
         from = Net.call(from, "onProgress " + s) + 1;
      }
   }

   @Test
   public void a_uploadGoesInChunksOf4096() throws Exception {
      int from = Net.mark();
      int l = Net.lines();
      Net.cm.sendImageData(DATA, false);
      String[] stored = Net.line(l, "stored media key").split(" ");
      assertEquals("10000 bytes in 3 chunks", String.join(" ", stored[7], stored[8], stored[9], stored[10], stored[11]));
      key = stored[4];
      // Word 4 is the media key and word 6 the item id, followed by a colon that is removed.
      id = Long.parseLong(stored[6].replace(":", ""));
      // Each chunk's step shows its number, the total of 3, the offset 0, 4096 or 8192, and the
      // full 10000.
      progress(from, "1 3 0 10000", "2 3 4096 10000", "3 3 8192 10000");
      Net.until("upload done", () -> !Resources.transferActive && Resources.uploadData == null);
      assertTrue(key.startsWith("mP-"));
   }

   @Test
   public void b_busyDialogReplacesAndDirectTargetIsBlockedAfter() throws Exception {
      // Forcing the busy flag makes the next upload open the busy dialog instead of starting.
      Resources.transferActive = true;
      Net.cm.sendImageData(new byte[] {1, 2}, true);
      assertEquals(AppContext.getInstance().textTransferBusy, GameEngine.dialogText);
      // The target is set before the dialog is answered, so the replacing upload goes to Bob and
      // adds Bob to the blocked items.
      Resources.uploadTarget = "Bob";
      int l = Net.lines();
      GameEngine.overlayKey(-5); // the default choice: replace
      Net.line(l, "2 bytes in 1 chunks");
      Net.until("upload done", () -> !Resources.transferActive);
      assertEquals("Bob", Net.cm.blockedItems.get(0));

      Resources.uploadTarget = "BOB";
      // The same name in capitals is still refused, so the blocked check ignores case.
      Net.cm.sendImageData(new byte[] {1, 2}, true);
      assertEquals(AppContext.getInstance().textUploadBlocked, GameEngine.message);
      assertFalse(Resources.transferActive);
      // Cleared so later tests upload without a target.
      Resources.uploadTarget = null;
   }

   @Test
   public void c_downloadReportsProgressAndIsCached() throws Exception {
      int from = Net.mark();
      Net.cm.sendAccountLookup(key);
      int i = Net.call(from, "onMediaLoaded");
      // The first step reports 0 50 0 0 before any chunk has arrived; the chunk steps then report
      // offsets 4096 and 8192 of 10000.
      progress(from, "0 50 0 0", "1 3 4096 10000", "2 3 8192 10000");
      assertArrayEquals(DATA, ((MediaItem) Net.args.get(i)[0]).getData());
      assertArrayEquals(DATA, ResourceLoader.getInstance().getCachedData(key));
      assertFalse(Resources.transferActive);

      // a second download comes from the cache without asking the server
      from = Net.mark();
      int l = Net.lines();
      Net.cm.sendAccountLookup(key);
      i = Net.call(from, "onMediaLoaded");
      // A cached download reports one step covering all 10000 bytes at once.
      progress(from, "1 1 10000 10000");
      assertArrayEquals(DATA, ((MediaItem) Net.args.get(i)[0]).getData());
      assertFalse(server114(l));
   }

   private static boolean server114(int from) {
      return Net.server.lines.subList(from, Net.server.lines.size()).stream().anyMatch(s -> s.contains(" 114 "));
   }

   @Test
   public void d_ownProfileImageCachedUntilSelectionAndSearchById() throws Exception {
      byte[] image = {9, 8, 7};
      int l = Net.lines();
      // Uploads three bytes as alice's own profile image.
      Net.cm.sendBinary(image, (short) 0);
      Net.line(l, "alice 12 23=<3 bytes>");
      int from = Net.mark();
      Net.cm.lookupAccountSimple("Alice");
      int i = Net.call(from, "onProfileImage");
      Net.line(l, "alice 94 7=alice");
      assertArrayEquals(image, ((MediaItem) Net.args.get(i)[0]).getData());

      from = Net.mark();
      l = Net.lines();
      Net.cm.lookupAccountSimple("alice");
      // This lookup is answered locally, with one step covering the three bytes.
      Net.call(from, "onProgress 1 1 3 3");
      Net.call(from, "onProfileImage");
      Net.cm.sendSelectIds(new long[] {id}, new byte[] {1});
      // Selecting the uploaded item id sends 45 with that id; the next lookup is expected to reach
      // the server as a 94 request.
      Net.line(l, "alice 45 15=" + id + " 12=1");
      Net.cm.lookupAccountSimple("alice");
      Net.line(l, "alice 94 7=alice");

      from = Net.mark();
      Net.cm.sendSearchById(id);
      i = Net.call(from, "onMediaLoaded");
      assertArrayEquals(DATA, ((MediaItem) Net.args.get(i)[0]).getData());
      assertEquals(id, ((MediaItem) Net.args.get(i)[0]).id);
   }

   @Test
   public void e_unknownKeyEndsTheDownloadWithTheServersError() throws Exception {
      int from = Net.mark();
      Net.cm.sendAccountLookup("mP-none");
      Net.call(from, "onError null 4 nothing stored for mP-none");
      Net.until("download ended", () -> !Resources.transferActive);
   }
}
