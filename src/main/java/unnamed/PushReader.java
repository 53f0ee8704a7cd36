package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the push server's frames on its own thread, started by the constructor, until the stream
 * ends or close(): 'O','L','A','P', short version, short body length, short service, int status,
 * int session, then the body "key 0xC0 0x80 value 0xC0 0x80 ...". Service 87 carries the challenge
 * ("78" address, "73" challenge), 84 with status 0 accepts the push login (the session in the
 * header), service 2 logs off; any other status than 0 is an error ("8" its text).
 */
public class PushReader implements Runnable {

   private ConnectionListener listener;
   private DataInputStream in;
   private volatile boolean closed;


   public PushReader(InputStream in) {
      this.in = new DataInputStream(in);
      new Thread(this).start();
   }

   public void setListener(ConnectionListener listener) {
      this.listener = listener;
   }

   public void close() {
      this.closed = true;
      try {
         this.in.close();
      } catch (Throwable ignored) {
      }
   }

   public void run() {
      try {
         while(!this.closed) {
            byte[] head = new byte[8];
            this.in.readFully(head);
            short service = this.in.readShort();
            int status = this.in.readInt();
            int session = this.in.readInt();
            byte[] body = new byte[((head[6] & 255) << 8) | (head[7] & 255)];
            this.in.readFully(body);
            Packet p = new Packet();
            p.push = true;
            String key = null;
            int start = 0;
            for(int i = 0; i + 1 < body.length; ++i) {
               if((body[i] & 255) == 0xC0 && (body[i + 1] & 255) == 0x80) {
                  String part = new String(body, start, i - start, "UTF-8");
                  if(key == null) {
                     key = part;
                  } else {
                     p.putField(key, part);
                     key = null;
                  }
                  start = i + 2;
                  ++i;
               }
            }

            try {
               this.handle(ConnectionManager.getInstance(), service, status, session, p);
            } catch (Throwable t) {
               t.printStackTrace();
            }
         }
      } catch (Throwable ended) {
      }

      if(!this.closed) {
         ConnectionManager.getInstance().closePushConnection();
      }
   }

   private void handle(ConnectionManager cm, short service, int status, int session, Packet p) {
      if(status != 0) {
         if(this.listener != null) {
            this.listener.onError(null, status, p.getField("8"));
         }
         return;
      }

      if(service == 87) {
         cm.sendRegistration(p.getField("78"), p.getField("73"));
      } else if(service == 84) {
         cm.pushActive = true;
         cm.pushSequence = (long)session;
         cm.markPushConnected();
         cm.sendProfileRequest();
         cm.sendPendingNote();
      } else if(service == 2) {
         cm.closePushConnection();
      }
   }
}
