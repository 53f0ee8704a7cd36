package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the main server's answers on its own thread, started by the constructor, until the stream
 * ends or close(): short code, short field count, then per field short id, int length, bytes.
 * Each answer goes to the ConnectionManager hook written for it (PROTOCOL.md). Answer fields:
 * 1 error code and 8 its text (an answer with field 1 is an error; a refused login also resets
 * the session, a refused transfer ends it), 3 session key, 9 host, 7/22/13 contact name, display
 * name, status, 214 chunk n, 213 chunk count m, 37 total bytes, 23 data, 24 key, 22 name,
 * 10 direct upload, 28 page kind, 27 title, 8 content, 72 page id, 48 poll id, 77/76/75 push
 * tokens A/B/C.
 */
public class PacketReader implements Runnable {

   ConnectionListener listener;
   private DataInputStream in;
   private volatile boolean closed;


   public PacketReader(InputStream in) {
      this.in = new DataInputStream(in);
      new Thread(this).start();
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
            short code = this.in.readShort();
            int count = this.in.readShort();
            Packet p = new Packet();
            for(int i = 0; i < count; ++i) {
               short id = this.in.readShort();
               byte[] b = new byte[this.in.readInt()];
               this.in.readFully(b);
               p.put(id, b);
            }

            try {
               this.handle(ConnectionManager.getInstance(), code, p);
            } catch (Throwable t) {
               t.printStackTrace();
            }
         }
      } catch (Throwable ended) {
      }

      // the main stream ended under a connected session: drop it and reconnect through CLOSED
      if(!this.closed && Resources.connected) {
         ConnectionManager.getInstance().closePending = true;
         ConnectionManager.getInstance().disconnect();
      }
   }

   private void handle(ConnectionManager cm, short code, Packet p) {
      if(p.get((short)1) != null) {
         if(this.listener != null) {
            this.listener.onError(null, (int)p.getLong((short)1), p.getString((short)8));
         }
         if(code == 97 || code == 152) {
            cm.resetSession();
         } else if(code == 113) {
            cm.resetTransfer();
            cm.clearUpload();
         } else if(code == 93 || code == 94 || code == 114) {
            cm.resetTransfer();
            cm.clearDownload();
         }
         return;
      }

      switch(code) {
      case 1: {
         // repeated 7 (name), 22 (display name), 13 (status): one saved item each
         int n = 0;
         for(int i = 0; i < p.ids.size(); ++i) {
            if(((Short)p.ids.elementAt(i)).shortValue() == 7) {
               ++n;
            }
         }
         SavedItem[] items = new SavedItem[n];
         n = -1;
         for(int i = 0; i < p.ids.size(); ++i) {
            short id = ((Short)p.ids.elementAt(i)).shortValue();
            String text = text((byte[])p.values.elementAt(i));
            if(id == 7) {
               items[++n] = new SavedItem();
               items[n].id = text;
            } else if(id == 22 && n >= 0) {
               items[n].name = text;
            } else if(id == 13 && n >= 0) {
               items[n].status = text;
            }
         }
         SettingsStore.getInstance().savedItems = items;
         if(this.listener != null) {
            this.listener.onSavedItems(items, (short)0);
         }
         break;
      }
      case 25:
         cm.applyNewPassword();
         break;
      case 42:
         cm.resetRetries();
         break;
      case 48:
         cm.refreshBookmarks();
         break;
      case 69:
         Resources.lastPollId = p.getLong((short)48);
         break;
      case 89:
         cm.tokenA = p.getString((short)77);
         cm.tokenB = p.getString((short)76);
         cm.tokenC = p.getString((short)75);
         cm.sendLoginDetails(cm.tokenC, cm.tokenA, cm.tokenB);
         break;
      case 90:
         cm.connectPushRandomHost();
         break;
      case 95:
         if(p.get((short)3) == null) {
            cm.selectHost(p.getString((short)9));
            break;
         }
         // a 95 with a session key goes on as a 96
      case 96:
         cm.setSessionKey(p.get((short)3));
         cm.sendRegistrationInfo();
         break;
      case 97:
         cm.markConnected();
         cm.sendBookmarkSync();
         break;
      case 151:
         cm.setSessionKey(p.get((short)3));
         cm.retryReconnect();
         break;
      case 152:
         cm.completeReconnect();
         break;
      case 113:
         if(p.get((short)214) != null) {
            cm.sendUploadChunk((int)p.getLong((short)214));
            break;
         }
         if(p.getLong((short)10) == 1L) {
            cm.rememberRecent(Resources.uploadTarget);
         }
         cm.clearUpload();
         break;
      case 93:
      case 94:
      case 114:
         this.chunk(cm, code, p);
         break;
      case 115: {
         int n = (int)p.getLong((short)214);
         ++Resources.testCounter;
         if(n + 1 < p.getLong((short)213)) {
            cm.sendHeartbeat(n);
         }
         break;
      }
      case 116: {
         CachedPage page = new CachedPage();
         page.setKind((byte)p.getLong((short)28));
         page.setTitle(p.getString((short)27));
         page.setContent(p.getString((short)8));
         page.setKey(Resources.searchPage);
         page.setTimestamp(System.currentTimeMillis());
         if(Resources.bookmarkCache == null) {
            Resources.bookmarkCache = new BoundedList(5);
         }
         if(Resources.bookmarkCache.size() >= 5) {
            Resources.bookmarkCache.removeAt(0);
         }
         Resources.bookmarkCache.add(page);
         if(page.getKind() == 2) {
            SettingsStore.getInstance().bookmarkPage = page;
         }
         this.show(page.getKind(), page.getTitle(), page.getContent());
         break;
      }
      case 103:
      case 104:
         Resources.currentPageId = p.getLong((short)72);
         this.show(code == 103 ? 0 : 1, p.getString((short)27), p.getString((short)8));
         break;
      default:
         break;
      }
   }

   /**
    * Chunk n of m of a download: the data is appended and the next chunk asked for; after the last
    * the item goes to the listener and into the cache under its key.
    */
   private void chunk(ConnectionManager cm, short code, Packet p) {
      int n = (int)p.getLong((short)214);
      int m = (int)p.getLong((short)213);
      byte[] data = p.get((short)23);
      cm.totalProgress = m;
      byte[] all = Resources.downloadData == null ? new byte[0] : Resources.downloadData;
      byte[] joined = new byte[all.length + data.length];
      System.arraycopy(all, 0, joined, 0, all.length);
      System.arraycopy(data, 0, joined, all.length, data.length);
      Resources.downloadData = joined;
      Resources.transferOffset = joined.length;
      Resources.transferTotal = (int)p.getLong((short)37);
      if(n + 1 < m) {
         if(code == 114) {
            cm.queueMediaChunk(n);
         } else if(code == 94) {
            cm.queueProfileImageChunk(n);
         } else {
            cm.queueSearchChunk(n);
         }
         return;
      }

      MediaItem item = new MediaItem();
      item.id = Resources.downloadId;
      item.setName(p.getString((short)22));
      item.setData(joined);
      ResourceLoader.getInstance().cacheData(p.getString((short)24), p.getString((short)22), joined);
      if(this.listener != null) {
         if(code == 94) {
            this.listener.onProfileImage(item);
         } else {
            this.listener.onMediaLoaded(item);
         }
      }
      cm.clearDownload();
   }

   private void show(int kind, String title, String content) {
      if(this.listener == null) {
         return;
      }
      if(kind == 0) {
         this.listener.showPage(title, content);
      } else if(kind == 1) {
         this.listener.showList(title, content);
      } else {
         this.listener.showBookmarks(title, content);
      }
   }

   static String text(byte[] b) {
      try {
         return new String(b, "UTF-8");
      } catch (Throwable e) {
         return null;
      }
   }
}
