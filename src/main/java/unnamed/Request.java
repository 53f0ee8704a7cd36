package unnamed;

/**
 * One queued request for the network worker: its type and the fields the worker reads when it
 * builds the packet for that type.
 */
class Request {

   short type;
   short flag;
   short mode;
   byte protocolFlag;
   String userName;
   byte[] passwordKey;
   byte[] newPasswordKey;
   String displayName;
   String statusText;
   String statusMessage;
   short statusFlags;
   byte statusKind;
   boolean forceFlag;
   Long avatarId;
   String phone;
   byte notifyFlag;
   String extraInfo;
   String target;
   String recipient;
   String[] recipients;
   String text;
   String roomName;
   String topic;
   String mediaKey;
   byte[] data;
   long groupId;
   long itemId;
   long[] itemIds;
   byte[] enabledFlags;
   long contactId;
   long callId;
   int callState;
   long readId;
   long pageId;
   short queryType;
   String searchPage;
   byte[] options;
   short broadcastType;
   int memberCount;
   int sequence;
   byte chunkPhase;
   int totalSize;
   short mediaType;
   boolean encrypted;
   byte directFlag;
   boolean skipCache;
   boolean exactName;
   String version;
   String platform;
   int screenWidth;
   int screenHeight;
   String clientId;
   String email;
   String referrer;
   String tokenA;
   String tokenB;
   String tokenC;
   int carrier;
   String paymentValue;
   long amount;
   String presenceText;
   boolean urgent;
   boolean enable;


   Request(short type) {
      this.type = type;
   }

   /**
    * Copies length bytes of bytes, from offset on, into data.
    */
   void setData(byte[] bytes, int offset, int length) {
      this.data = new byte[length];
      System.arraycopy(bytes, offset, this.data, 0, length);
   }
}
