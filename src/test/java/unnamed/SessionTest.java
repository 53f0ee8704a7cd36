package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Main-server session against the stand-in: login through a host switch, keep-alive, drop and
 * resume, refused login, logout and the isReady gate. The client starts with an unreachable
 * saved host (127.0.0.2) in front of the JAD's 127.0.0.1; the stand-in redirects the first login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {

   @BeforeClass
   public static void start() throws Exception {
      Net.start("127.0.0.2", "--redirect", "localhost");
   }

   @AfterClass
   public static void stop() {
      Net.server.stop();
   }

   private static Object hosts() throws Exception {
      return Arrays.asList((String[]) Net.field("hosts"));
   }

   @Test
   public void a_connectKeepsReachableHostFirstAndRedirectSwitchesHost() throws Exception {
      Net.call(0, "onConnected 127.0.0.1 1236");
      assertEquals("127.0.0.1", NetworkState.currentHost);
      assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"), hosts());

      int from = Net.mark();
      int l = Net.lines();
      Net.login("alice", "secret");
      Net.call(from, "onServerChange localhost 0");
      Net.line(l, "alice 96 2=alice 52=3.16");
      Net.line(l, "alice account made");
      assertEquals(Arrays.asList("localhost", "127.0.0.1", "127.0.0.2"), hosts());
      assertEquals("localhost", ResourceLoader.getInstance().getHosts()[0]);
   }

   @Test
   public void b_droppedConnectionResumesSession() throws Exception {
      int from = Net.mark();
      int l = Net.lines();
      Net.server.drop("alice");
      Net.call(from, "onDisconnected");
      Net.line(l, "alice 151 2=alice");
      Net.call(from, "onReconnected");
      Net.until("resumed", () -> Resources.connected && Net.cm.state == 4);
      Net.cm.sendStatus("Bob");
      Net.line(l, "alice 11 7=Bob");
   }

   @Test
   public void c_keepAliveRefillsBudgetAndEmptyBudgetLogsOut() throws Exception {
      int l = Net.lines();
      Net.cm.checkConnectionTimeout();
      Net.line(l, "alice 42");
      Net.until("refill", () -> (Integer) Net.field("remainingRetries") == 3);
      // within 2 minutes a second call does nothing
      Net.cm.checkConnectionTimeout();
      assertEquals(3, Net.field("remainingRetries"));

      // an empty budget: the next due call logs out
      Net.field("lastRetryTime", 0L);
      Net.field("remainingRetries", 0);
      Net.cm.checkConnectionTimeout();
      assertFalse(Resources.connected);
      assertEquals(0, Net.cm.state);
   }

   @Test
   public void d_refusedLoginResetsAndGateDropsRequests() throws Exception {
      Net.login("alice", "secret");
      int from = Net.mark();
      Net.cm.login("alice", "wrong", (short) 0, (byte) 0);
      Net.call(from, "onError null 2 wrong password");
      // the reset runs on the reader's thread: wait until it has dropped the socket too
      Net.until("reset", () -> !Resources.connected && Net.cm.state == 0 && Net.field("socket") == null);

      Net.cm.sendStatus("bob");
      Net.call(from, "onError null 33");
      assertTrue(((java.util.Vector<?>) Net.field("pendingRequests")).isEmpty());

      // logout: everything is dropped, and a new login connects again
      Net.login("alice", "secret");
      Net.cm.resetSession();
      assertFalse(Resources.connected);
      assertEquals(0, Net.cm.state);
   }

   @Test
   public void e_reconnectThatRunsOutLeavesWorkerForNextLogin() throws Exception {
      Net.login("alice", "secret");
      Object hosts = Net.field("hosts");
      Net.field("hosts", (Object) new String[] {"127.0.0.2"});
      Net.field("retryCount", 2); // the next failed attempt is the third in a row
      int from = Net.mark();
      Net.server.drop("alice");
      Net.call(from, "onConnectionLost");
      Net.field("hosts", hosts);
      Net.login("alice", "secret");
   }

   @Test
   public void f_wakeDuringReconnectWaitOpensNoSecondSocket() throws Exception {
      Net.login("alice", "secret");
      try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
         silent.setSoTimeout(10000);
         Net.field("port", String.valueOf(silent.getLocalPort()));
         Net.server.drop("alice");
         Socket first = silent.accept(); // the reconnect's socket; it never answers the 151
         assertEquals(151, new DataInputStream(first.getInputStream()).readShort());
         silent.setSoTimeout(100);
         for (int i = 0; i < 10; i++) {
            Net.cm.requestContacts(); // notifyWorker(false) while the worker waits in CLOSED
            try {
               silent.accept();
               fail("a second reconnect socket was opened");
            } catch (SocketTimeoutException expected) {
            }
         }
      }
   }
}
