package unnamed;

class ReplaceUploadAction implements Action {

   final ConnectionManager manager;
   final boolean direct;
   final byte[] data;
   final short mediaType;
   final boolean encrypted;


   ReplaceUploadAction(ConnectionManager manager, boolean direct, byte[] data, short mediaType, boolean encrypted) {
      this.manager = manager;
      this.direct = direct;
      this.data = data;
      this.mediaType = mediaType;
      this.encrypted = encrypted;
   }

   /**
    * Clears the running transfer and starts this upload again through the sender of its media type
    * (9 audio, 13 video, 10 image); the new upload's target (Resources.uploadTarget) is kept.
    */
   public void onAction() {
      this.manager.clearDownload();
      if(this.mediaType == 9) {
         if(this.encrypted) {
            this.manager.sendAudioEncrypted(this.data, this.direct);
         } else {
            this.manager.sendAudio(this.data, this.direct);
         }
      } else if(this.mediaType == 13) {
         if(this.encrypted) {
            this.manager.sendVideoEncrypted(this.data, this.direct);
         } else {
            this.manager.sendVideo(this.data, this.direct);
         }
      } else if(this.encrypted) {
         this.manager.sendImageEncrypted(this.data, this.direct);
      } else {
         this.manager.sendImageData(this.data, this.direct);
      }
   }
}
