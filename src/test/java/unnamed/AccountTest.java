/*
 * Drives Net.cm against Net.server with two accounts and checks each call through the exact line
 * recorded for it or the callback it raises. The tests run in name order because each depends on
 * who is logged in. The class logs in bob and then alice, so the lines of a and the first part of
 * b name alice as sender. b then logs bob in again to read his contact list, and c changes bob's
 * password.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Two accounts on the stand-in: messages and shares, status, profile, contacts, groups, rooms,
 * options, and the password change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

   /**
    * alice logs in last, which is why the expected lines of the first calls begin with her name.
    */
   @BeforeClass
   public static void start() throws Exception {
      Net.start(null);
      Net.login("bob", "b");
      Net.login("alice", "a");
   }

   @AfterClass
   public static void stop() {
      Net.server.stop();
   }

   @Test
   public void a_messagesAndShares() throws Exception {
      // The line count taken here is passed to every check below together with the exact text
      // expected for each call.
      int l = Net.lines();
      Net.cm.sendMessage(new String[] {"bob", "dave"}, "OLA", (short) 0);
      Net.line(l, "alice 14 7=bob 7=dave 8=Ola!!!");
      Net.cm.sendFormattedMessage(new String[] {"bob"}, "mP-key-1", (short) 0);
      Net.line(l, "alice 39 7=bob 24=mP-key-1");
      Net.cm.sendFormattedBroadcast(new String[] {"bob"}, "mS-key-2", (short) 2);
      Net.line(l, "http://m.media.example/v=3.16/d=true/c=mS-key-2");
      Net.cm.sendLinkMessage(5L, "mV-key-3", (short) 0);
      Net.line(l, "alice 31 25=5 8=");
   }

   @Test
   public void b_statusProfileContactsGroupsRoomsOptions() throws Exception {
      int l = Net.lines();
      Net.cm.sendConfig((short) 0, (short) 3, "at lunch", (short) 0);
      Net.line(l, "alice 21 45=3 12=1 13=at lunch");
      // sendConfig also stores the status text in SettingsStore slot 31.
      assertEquals("at lunch", SettingsStore.values[31]);
      Net.cm.sendFileMessage("Alice A", "hello", null, new byte[] {1, 2, 3});
      Net.line(l, "alice 12 22=Alice A 4=hello 23=<3 bytes>");
      Net.cm.sendGroupName(7L, "team", (short) 0);
      Net.line(l, "alice 28 25=7 7=team");
      Net.cm.sendGroupAdd(7L, "bob", (short) 1);
      Net.line(l, "alice 29 25=7 7=bob 53=1");
      Net.cm.sendLink("lobby", (short) 0);
      Net.line(l, "alice 17 21=lobby");
      Net.cm.sendAction("lobby", "news", (short) 0);
      Net.line(l, "alice 20 21=lobby 26=news");
      Net.cm.sendOptionRange("bob", (short) 4, null, new int[] {1, 2});
      Net.line(l, "alice 109 7=bob 209=<6 bytes>");

      // bob's contact list shows alice as she set herself
      Net.login("bob", "b");
      // The mark is taken before the request so Net.call looks only at callbacks that follow it.
      int from = Net.mark();
      Net.cm.requestContacts();
      int i = Net.call(from, "onSavedItems");
      // The first argument of the recorded onSavedItems call is the contact array; alice is its
      // only entry here.
      SavedItem item = ((SavedItem[]) Net.args.get(i)[0])[0];
      assertEquals("alice Alice A hello", item.id + " " + item.name + " " + item.status);
      // SavedItem has no equals of its own, so this checks that the store keeps the very object
      // the callback received.
      assertEquals(item, SettingsStore.getInstance().getSavedItems()[0]);
   }

   @Test
   public void c_passwordChange() throws Exception {
      int from = Net.mark();
      // A wrong old password raises the error callback and leaves the stored password at "b".
      Net.cm.sendKeyExchange("wrong", "b3");
      Net.call(from, "onError null 2 wrong password");
      assertEquals("b", Net.cm.password);
      Net.cm.sendKeyExchange("b", "b2");
      // The change is asynchronous, so the test polls until the password becomes "b2".
      Net.until("new password", () -> "b2".equals(Net.cm.password));
      // the resumed session logs in with the new password
      Net.server.drop("bob");
      Net.call(from, "onReconnected");
   }
}
