package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Pages against the stand-in: navigate and back, query, search with the bookmark cache; the link
 * test, presence and polls, and the cost dialog.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageTest {

   @BeforeClass
   public static void start() throws Exception {
      Net.start(null);
      // bob logs in first and the session then switches to alice, whose name prefixes every server
      // line the tests below wait for.
      Net.login("bob", "b");
      Net.login("alice", "a");
   }

   @AfterClass
   public static void stop() {
      Net.server.stop();
   }

   @Test
   public void a_navigateAndGoBackThroughHistory() throws Exception {
      int from = Net.mark();
      int l = Net.lines();
      Net.cm.sendNavigate("users", 0, false);
      Net.call(from, "showPage Users bob: ");
      // The Users page id is read right after it is shown, because the next navigation must report
      // it back to the server as 72=.
      long users = Resources.currentPageId;
      Net.cm.sendNavigate("bob", 2, false);
      // from moves to bob's page, so the back steps below only match pages shown after it.
      from = Net.call(from, "showPage bob bob");
      // l is from before both navigations, so this line is found whichever of them the server
      // logged first.
      Net.line(l, "alice 103 7=bob 72=" + users);

      l = Net.lines();
      Net.cm.goBack();
      Net.call(from, "showPage Users");
      Net.line(l, "alice 103 7=users");
      assertEquals(1, Net.cm.recentSearches.size());
      // with one entry left, back goes to the root and keeps the history
      Net.cm.goBack();
      Net.call(from, "showPage Ola users");
      assertEquals(1, Net.cm.recentSearches.size());
   }

   /**
    * Keys come out in list order, which the assertions below treat as oldest first.
    */
   private static List<String> cacheKeys() {
      List<String> keys = new ArrayList<>();
      for (int i = 0; i < Resources.bookmarkCache.size(); i++) {
         keys.add(((CachedPage) Resources.bookmarkCache.get(i)).getKey());
      }
      return keys;
   }

   /**
    * Marking before sending means the wait can only match this search's own callback.
    */
   private static void search(String page, String shown) throws InterruptedException {
      int from = Net.mark();
      Net.cm.sendSearchStart(page);
      Net.call(from, shown);
   }

   @Test
   public void b_queryAndSearchWithBookmarkCache() throws Exception {
      int from = Net.mark();
      Net.cm.sendQueryDefault("BO");
      Net.call(from, "onQuerySent BO 0");
      Net.call(from, "showList Query: BO bob: ");

      int l = Net.lines();
      search("bookmark", "showBookmarks Bookmarks bob: ");
      search("b", "showList Search: b");
      Net.line(l, "alice 116 30=b");
      // the bookmark page kept from the server is served locally once its cache entry expired
      Net.cm.clearBookmarkItem("bookmark");
      search("bookmark", "showBookmarks Bookmarks bob: ");
      assertEquals(1, Net.server.lines.stream().filter(s -> s.endsWith("30=bookmark")).count());
      search("c", "showList Search: c");
      search("d", "showList Search: d");
      search("e", "showList Search: e");
      assertEquals(List.of("b", "bookmark", "c", "d", "e"), cacheKeys());
      l = Net.lines();
      // Trace: the cache is b, bookmark, c, d, e; this hit on b moves it behind e, and adding f
      // then drops bookmark, the oldest.
      search("b", "showList Search: b");
      search("f", "showList Search: f");
      // a hit moves to the end and the oldest entry is dropped
      assertEquals(List.of("c", "d", "e", "b", "f"), cacheKeys());
      Net.cm.clearBookmarkItem("b");
      search("b", "showList Search: b");
      // Only f and the b searched after its entry was cleared reach the server as 116 lines; the b
      // at 227 was answered from the cache.
      assertEquals(List.of("f", "b"), Net.server.lines.subList(l, Net.lines()).stream()
            .filter(s -> s.contains(" 116 ")).map(s -> s.substring(s.indexOf("30=") + 3)).toList());
   }

   @Test
   public void c_linkTestRunsUntilServerEndsIt() throws Exception {
      int l = Net.lines();
      Net.cm.sendTestMessage();
      Net.line(l, "alice 115 214=9");
      Net.until("10 answers", () -> Resources.testCounter == 10);
      // The pause gives any extra answer time to arrive, so the count proves the test stopped at
      // 10.
      Thread.sleep(200);
      assertEquals(10, Resources.testCounter);
   }

   @Test
   public void d_presenceAndPolls() throws Exception {
      int l = Net.lines();
      Net.cm.sendPoll();
      Net.cm.setPresence("here", true);
      Net.until("poll id", () -> Resources.lastPollId > 0);
      Net.line(l, "alice 69 10=1 32=1 47=here");
      Net.cm.sendPoll();
      Net.line(l, "alice 68 32=1 48=" + Resources.lastPollId);
      Net.cm.sendPresence();
      Net.line(l, "alice 81");
      // The first line logged after l must not be a 68 request, so the sendPoll before any poll id
      // existed did not produce one.
      assertFalse(Net.server.lines.get(l).contains(" 68 "));
   }

   @Test
   public void e_costDialogSendsFlagOnYes() throws Exception {
      int l = Net.lines();
      Net.cm.showDialog("premium");
      assertEquals(AppContext.getInstance().textCostPrompt + " 5,000  Ken", GameEngine.dialogText);
      // By the test name, these two overlay keys answer yes; the server then logs 62=1 with the
      // page and the dialog text is cleared.
      GameEngine.overlayKey(-3);
      GameEngine.overlayKey(-5);
      Net.line(l, "alice 73 62=1 7=premium");
      assertNull(GameEngine.dialogText);
   }
}
