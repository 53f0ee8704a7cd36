package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The push account against the stand-in: its login (90, push 87, 89 tokens, push 84), the bookmark
 * sync with the tokens (48), the push calls, and the log-off.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {

   @BeforeClass
   public static void start() throws Exception {
      Net.start(null);
      Net.login("dave", "d");
      Net.login("carol", "pw");
   }

   @AfterClass
   public static void stop() {
      Net.server.stop();
   }

   @Test
   public void a_pushLoginWithIssuedTokens() throws Exception {
      int from = Net.mark();
      int l = Net.lines();
      // Set before login because push mode 2 sends it as the push status after the profile
      // request, seen below as carol away.
      GameEngine.pendingStatus = "away";
      Net.cm.login("carolp", "pushkey", (short) 2, (byte) 1);
      // Every wait here searches from the same l and from, so they prove that each login step
      // happened, not the order in which they happened.
      Net.line(l, "carol 90 53=1");
      Net.call(from, "onConnectionStage 1");
      Net.line(l, "carolp push 87 status 0 session 0 1=carolp");
      Net.call(from, "onServerChange null 1");
      Net.line(l, "carol 89 2=carolp");
      Net.call(from, "onLoginProgress 1");
      String accepted = Net.line(l, "push login accepted, session ");
      Net.until("push connected", () -> Resources.pushConnected && Net.cm.pushActive);
      assertEquals(accepted.substring(accepted.lastIndexOf(' ') + 1), String.valueOf(Net.cm.pushSequence));
      // push mode 2: profile request 155 (push type 4), then the pending status as push status
      Net.line(l, "carolp push 4 status 0 session " + Net.cm.pushSequence + " 10=0");
      Net.line(l, "push 198 status 99 session " + Net.cm.pushSequence + " 10=99 19=http://me.chat.example/carol away");

      // with push login enabled, a main login syncs bookmarks with the tokens (48)
      Net.cm.requestContacts();
      // Waiting for this reply first keeps it from being mistaken for the onSavedItems that the
      // login below must trigger.
      Net.call(from, "onSavedItems");
      // The flag is on only around this login and is cleared again so that later tests log in
      // without the token sync.
      Resources.pushLoginEnabled = true;
      from = Net.mark();
      Net.login("carol", "pw");
      Net.line(l, "carol 48 2=carolp 76=" + Net.cm.tokenB + " 77=" + Net.cm.tokenA);
      Net.call(from, "onSavedItems");
      Resources.pushLoginEnabled = false;
   }

   @Test
   public void b_pushCallsAndSmsLengthCut() throws Exception {
      int l = Net.lines();
      Net.cm.sendPushKeepAlive();
      Net.line(l, "push 138 status 0 session " + Net.cm.pushSequence + " 0=carolp");
      Net.cm.sendConfig((short) 2, (short) 0, "lunch", (short) 1);
      Net.line(l, "push 197 status 0 session " + Net.cm.pushSequence + " 13=1");
      Net.line(l, "19=http://me.chat.example/carol lunch");
      Net.cm.sendLookup("dave");
      Net.line(l, "push 190 status 0 session " + Net.cm.pushSequence + " 1=carolp 5=dave 13=1");
      // Each recipient gets its own server line; erin's is checked separately because its ending
      // differs from dave's.
      Net.cm.sendMessage(new String[] {"dave", "erin"}, "ola", (short) 1);
      Net.line(l, "push 6 status 1515563606 session " + Net.cm.pushSequence + " 1=carolp 5=dave");
      assertTrue(Net.line(l, "5=erin").endsWith("14=<ding> 450=0"));
      Net.cm.sendPaymentRequest("dave", "5");
      Net.line(l, "push 251 status 0 session " + Net.cm.pushSequence + " 1=carolp 5=dave 302=430 430=5");

      // SMS: user name, ": ", text, newline and signature are cut to 160 characters
      StringBuilder text = new StringBuilder();
      // 200 characters are more than an SMS can hold, so the cut must take place.
      for (int i = 0; i < 200; i++) {
         text.append('x');
      }
      Net.cm.sendMessage(new String[] {"00 49-171 1234"}, text.toString(), (short) 1);
      // The dialled number has its spaces and dash removed and the leading 00 turned into +, and
      // the message is marked international.
      String sms = Net.line(l, "5=+491711234 68=international 14=");
      String sent = sms.substring(sms.indexOf(" 14=") + 4);
      // With the user name carol, the text field holds 160 - 7 = 153 characters: the "carol: "
      // prefix counts toward the limit although it is not in field 14.
      assertEquals(160 - "carol: ".length(), sent.length());
      assertTrue(sent.endsWith("|" + AppContext.getInstance().textSmsSignature));
   }

   @Test
   public void c_pushLogOffClosesPushSocketOnly() throws Exception {
      Net.server.drop("carolp");
      // Closing is asynchronous, so the test waits until both the flag and the session number are
      // cleared.
      Net.until("push closed", () -> !Net.cm.pushActive && Net.cm.pushSequence == 0);
      assertNull(Net.cm.tokenA);
      // The main session stays connected; only the push side is reset.
      assertTrue(Resources.connected);
   }

   @Test
   public void d_unreachablePushHostsAreTriedOnceEachThenError30() throws Exception {
      // Three unreachable loopback hosts, so every connection attempt fails and the client must
      // move on through the list.
      Net.field("pushHosts", (Object) new String[] {"127.0.0.2", "127.0.0.3", "127.0.0.4"});
      Net.field("pushHostStart", 0); // the start that cycled among the first hosts
      Net.field("pushHostIndex", 0);
      Request push = new Request((short) 153);
      push.userName = "carolp";
      ((java.util.Vector<Object>) Net.field("pendingRequests")).addElement(push);
      java.lang.reflect.Method wake = ConnectionManager.class.getDeclaredMethod("notifyWorker", boolean.class);
      wake.setAccessible(true);
      int from = Net.mark();
      wake.invoke(Net.cm, true);
      Net.call(from, "onError null 30");
      // After each host fails once the client reports error 30, leaving the index on the third
      // host.
      assertEquals(2, Net.field("pushHostIndex")); // the last host was tried last
   }
}
