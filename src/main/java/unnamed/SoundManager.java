package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays bundled sounds.
 */
public class SoundManager {

   private static SoundManager instance;


   static SoundManager getInstance() {
      if(instance == null) {
         instance = new SoundManager();
      }

      return instance;
   }

   /**
    * Starts the bundled sound name+ext and returns its VolumeControl, or null where no player
    * starts or the player has none.
    */
   VolumeControl play(String name, String ext, String mime) {
      try {
         Player player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + name + ext), mime);
         player.realize();
         player.prefetch();
         player.start();
         return (VolumeControl)player.getControl("VolumeControl");
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
