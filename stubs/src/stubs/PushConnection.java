/*
 * Part of the stand-in for the two servers that cannot be had: one client connection of the push
 * server (port 5050). See StandInServer for the answers it gives.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

final class PushConnection implements Runnable {

   private final StandInServer server;
   private final Socket socket;
   private final DataOutputStream out;
   private StandInServer.PushAccount account;
   private int session;

   PushConnection(StandInServer server, Socket socket) throws IOException {
      this.server = server;
      this.socket = socket;
      this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
   }

   public void run() {
      try {
         DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
         for (;;) {
            Frame f = Frame.readPush(in);
            Frame a;
            synchronized (server) {
               a = handle(f);
            }
            if (a != null) {
               a.write(out);
            }
         }
      } catch (IOException e) {
         // the client went away, or the socket was closed here
      } finally {
         try {
            socket.close();
         } catch (IOException ignored) {
         }
         synchronized (server) {
            if (account != null && account.conn == this) {
               account.conn = null;
            }
         }
         server.forget(socket);
      }
   }

   /** Service 2: the account is logged off this socket, which is then closed. */
   void logOff() {
      Frame f = new Frame(2, true);
      f.session = session;
      try {
         f.write(out);
         socket.close();
      } catch (IOException ignored) {
      }
   }

   private Frame handle(Frame f) {
      String name = f.str(1) != null ? f.str(1) : account != null ? account.name : null;
      server.print(name, "push " + f.code + " status " + f.status + " session " + f.session + " " + f.describe());
      Frame a = new Frame(f.code, true);
      switch (f.code) {
      case 87:
         // the account's challenge, which the client takes to the main server (89) for tokens
         account = server.pushAccounts.computeIfAbsent(name, StandInServer.PushAccount::new);
         account.challenge = server.newToken();
         return a.add(78, name).add(73, account.challenge);
      case 84: {
         StandInServer.PushAccount p = server.pushAccounts.get(name);
         if (p == null || p.tokens == null || !p.tokens[0].equals(f.str(277)) || !p.tokens[1].equals(f.str(278))
               || !p.tokens[2].equals(f.str(307))) {
            server.print(name, "push login refused");
            a.status = 5;
            return a.add(8, "bad push tokens");
         }
         if (p.conn != null && p.conn != this) {
            p.conn.logOff();
         }
         p.conn = this;
         account = p;
         session = (int) ++server.counter;
         a.session = session;
         server.print(name, "push login accepted, session " + session);
         return a.add(1, name);
      }
      case 198:
      case 186:
         if (account != null) {
            account.status = f.str(19) != null ? f.str(19) : "";
         }
         return null;
      default:
         return null;
      }
   }
}
