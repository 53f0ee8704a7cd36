/*
 * Runs the startup splash on its own thread: run repaints and calls tick about every 50 ms until
 * stopped becomes true. tick first waits while slideY counts up, then advances stage by
 * phaseTicks, and at the end hands over to the main screen and frees the images. paint draws the
 * title art in stage 0 and the partner logo in later stages. Keys and taps change or mute the
 * music's volume, or push the counters forward to skip.
 */
package unnamed;

import com.mg.ola.me.main.OlaMEMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;

public class SplashScreen extends Canvas implements Runnable {
   private int screenWidth;
   private int screenHeight;
   private boolean stopped;
   private long frameStartTime;
   private long frameEndTime;
   private Image titleImage;
   private Image partnerLogo;
   private Image eyesImage;
   /**
    * Counts up by 2 per tick from minus a third of the screen height; phaseTicks does not advance
    * until it reaches a tenth of the height, so it works only as a start delay.
    */
   private int slideY;
   private int phaseTicks;
   private boolean exitStarted;
   private int stage;
   private Font font;
   /**
    * Cycles through 0 to 60, one step per tick, and sets the eye blink windows in paint.
    */
   private int frameCounter;
   private boolean musicLoaded;
   /**
    * Stays null when sound is disabled; every volume method then does nothing.
    */
   private VolumeControl volumeControl;


   public SplashScreen() {
      this.stopped = true;
      this.slideY = -60;
      this.phaseTicks = 0;
      this.exitStarted = false;
      this.stage = 0;
      this.font = null;
      this.frameCounter = 0;
      this.musicLoaded = false;
      this.setFullScreenMode(true);
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      this.stage = 0;

      try {
         this.titleImage = GameEngine.loadImage(this.getClass(), "olamoon", 10765);
         this.eyesImage = GameEngine.loadImage(this.getClass(), "cateyes", 920);
      } catch (Throwable ignored) {
      }

      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      Thread thread = new Thread(this);
      this.stopped = false;
      // Example: height 300 starts slideY at -100; at 2 per tick it reaches 30 after 65 ticks,
      // about 3.25 s at 50 ms per frame.
      this.slideY = -this.screenHeight / 3;
      thread.start();
   }

   protected void paint(Graphics g) {
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      if(this.stage == 0) {
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawImage(this.titleImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         // each pair of eyes blinks during its own part of the frame cycle
         if(this.frameCounter < 10 || this.frameCounter > 15) {
            g.drawRegion(this.eyesImage, 0, 0, 59, 21, 0, this.screenWidth / 2 + 75, this.screenHeight / 2 + 100, Graphics.HCENTER | Graphics.VCENTER);
         }

         // Example: frameCounter 22 hides this pair and the next, while 12 hides only the pair
         // above.
         if(this.frameCounter < 20 || this.frameCounter > 25) {
            g.drawRegion(this.eyesImage, 59, 0, 43, 21, 0, this.screenWidth / 2 - 55, this.screenHeight / 2 + 80, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.frameCounter < 20 || this.frameCounter > 30) {
            g.drawRegion(this.eyesImage, 59, 0, 43, 21, 0, this.screenWidth / 2, this.screenHeight / 2 + 130, Graphics.HCENTER | Graphics.VCENTER);
         }

         if(this.frameCounter < 40 || this.frameCounter > 45) {
            g.drawRegion(this.eyesImage, 0, 0, 59, 21, 0, this.screenWidth / 2 - 50, this.screenHeight / 2 - 100, Graphics.HCENTER | Graphics.VCENTER);
         }

         g.drawRegion(this.eyesImage, 0, 0, 59, 21, 0, this.screenWidth / 2 + 50, this.screenHeight / 2 - 100, Graphics.HCENTER | Graphics.VCENTER);
         g.setColor(0xFFFFFF);
         g.setFont(this.font);
         // The text is centred just above the bottom edge.
         g.drawString("Sample Studio", this.screenWidth / 2, this.screenHeight - 10, Graphics.HCENTER | Graphics.BASELINE);
      } else {
         // Stages 1 and 2 both draw the partner logo on white, centred by its size: width 240 and
         // a 100-wide logo give x 70.
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(0xFFFFFF);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         g.setColor(0x666666);
         g.setFont(this.font);
         g.drawString("http://portal.example", this.screenWidth / 2, this.screenHeight - 5, Graphics.HCENTER | Graphics.BASELINE);
         g.drawImage(this.partnerLogo, (this.screenWidth - this.partnerLogo.getWidth()) / 2, (this.screenHeight - this.partnerLogo.getHeight()) / 2, 0);
      }

   }

   private void tick() {
      // Music is requested on the first tick only, and only when the MIDlet's sound flag is set.
      if(!this.musicLoaded) {
         if(OlaMEMIDlet.soundEnabled) {
            this.volumeControl = SoundManager.getInstance().play("buzz", ".mid", "audio/midi");
         }

         this.musicLoaded = true;
      }

      ++this.frameCounter;
      if(this.frameCounter > 60) {
         this.frameCounter = 0;
      }

      if(this.slideY < this.screenHeight / 10) {
         this.slideY += 2;
      } else {
         ++this.phaseTicks;
         // stage 0 shows the title, stage 1 the partner logo, stage 2 waits before leaving
         if(this.stage == 0) {
            // Stage 0 ends on the 11th tick after the delay, about 0.55 s; the title image is
            // dropped and the logo loaded before the garbage collector is asked to run.
            if(this.phaseTicks > 10) {
               this.stage = 1;
               this.titleImage = null;
               this.loadPartnerLogo();
               this.phaseTicks = 0;
               System.gc();
            }
         } else if(this.stage == 1) {
            // Stage 1 lasts 14 ticks, then stage 2 waits 21 more before finishSplash.
            if(this.phaseTicks > 13) {
               this.stage = 2;
               this.phaseTicks = 0;
            }
         } else if(this.phaseTicks > 20) {
            this.finishSplash();
         }
      }

   }

   /**
    * Tries the raw bytes from ResourceLoader first; a null result or an Exception falls back to
    * GameEngine.loadImage, and any Throwable there is swallowed, leaving partnerLogo null.
    */
   private void loadPartnerLogo() {
      try {
         try {
            byte[] data = ResourceLoader.getInstance().loadBytes("1204");
            if(data != null) {
               this.partnerLogo = Image.createImage(data, 0, data.length);
            } else {
               this.partnerLogo = GameEngine.loadImage(this.getClass(), "partnerLogo", 3617);
            }
         } catch (Exception e) {
            this.partnerLogo = GameEngine.loadImage(this.getClass(), "partnerLogo", 3617);
         }
      } catch (Throwable ignored) {
      }

   }

   /**
    * Each frame repaints, ticks and sleeps out the rest of a 50 ms slot: 20 ms of work sleeps 30
    * ms, while a frame over 50 ms starts the next at once. repaint only queues a paint, and any
    * Throwable in a frame is ignored so the loop keeps going.
    */
   public void run() {
      while(true) {
         if(!this.stopped) {
            try {
               this.frameStartTime = System.currentTimeMillis();
               this.repaint();
               this.tick();
               this.frameEndTime = System.currentTimeMillis();
               if(this.frameEndTime - this.frameStartTime <= 50L) {
                  Thread.sleep(50L - (this.frameEndTime - this.frameStartTime));
               }
               continue;
            } catch (Throwable ignored) {
               continue;
            }
         }

         return;
      }
   }

   protected void keyPressed(int keyCode) {
      // UP and RIGHT raise the volume, LEFT and DOWN lower it, and FIRE toggles mute.
      int gameAction = this.getGameAction(keyCode);
      switch(gameAction) {
      case Canvas.UP:
      case Canvas.RIGHT:
         this.volumeUp();
         return;
      case Canvas.LEFT:
      case Canvas.DOWN:
         this.volumeDown();
         return;
      case Canvas.FIRE:
         this.toggleMute();
         return;
      default:
         // Any other key skips ahead: in stage 1 phaseTicks jumps to 20, past the 13 limit;
         // otherwise, if GameEngine.skipAllowed, a press first ends the slide delay and a later
         // one jumps phaseTicks to 20, so stage 0 leaves on the next tick and stage 2 finishes.
         if(this.stage == 1) {
            this.phaseTicks = 20;
         } else if(GameEngine.skipAllowed) {
            if(this.slideY < this.screenHeight / 10) {
               this.slideY = this.screenHeight / 10;
            } else if(this.phaseTicks < 20) {
               this.phaseTicks = 20;
            }
         }
      }
   }

   /**
    * A tap always toggles mute and then applies the same skip rules as an unmapped key.
    */
   protected void pointerPressed(int x, int y) {
      this.toggleMute();
      if(this.stage == 1) {
         this.phaseTicks = 20;
      } else if(GameEngine.skipAllowed) {
         if(this.slideY < this.screenHeight / 10) {
            this.slideY = this.screenHeight / 10;
         } else if(this.phaseTicks < 20) {
            this.phaseTicks = 20;
         }
      }
   }

   /**
    * Copies the canvas size into GameEngine before showing the main screen, then stops the thread
    * and frees the images.
    */
   private void finishSplash() {
      if(!this.exitStarted) {
         this.exitStarted = true;
         GameEngine.screenHeight = this.getHeight();
         GameEngine.screenWidth = this.getWidth();
         OlaMEMIDlet.showMainScreen();
         this.releaseResources();
      }
   }

   private void releaseResources() {
      this.stopped = true;
      this.titleImage = null;
      this.partnerLogo = null;
      this.eyesImage = null;
      this.font = null;
      System.gc();
   }

   /**
    * Volume moves in steps of 25 within 0 to 100 and is kept in Resources.volume; e.g. 10 down
    * gives 0 and 90 up gives 100. Any change also unmutes.
    */
   private void volumeDown() {
      if(this.volumeControl != null) {
         Resources.volume -= 25;
         if(Resources.volume < 0) {
            Resources.volume = 0;
         }

         this.volumeControl.setMute(false);
         this.volumeControl.setLevel(Resources.volume);
      }

   }

   private void volumeUp() {
      if(this.volumeControl != null) {
         Resources.volume += 25;
         if(Resources.volume > 100) {
            Resources.volume = 100;
         }

         this.volumeControl.setMute(false);
         this.volumeControl.setLevel(Resources.volume);
      }

   }

   /**
    * Unmuting also reapplies Resources.volume as the level.
    */
   private void toggleMute() {
      if(this.volumeControl != null) {
         if(this.volumeControl.isMuted()) {
            this.volumeControl.setMute(false);
            this.volumeControl.setLevel(Resources.volume);
         } else {
            this.volumeControl.setMute(true);
         }
      }

   }
}
