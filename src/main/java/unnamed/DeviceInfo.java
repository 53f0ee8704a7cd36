package unnamed;

import javax.microedition.lcdui.Font;

/**
 * What the screens need to know of the device: the font every item draws with, and the platform
 * code the settings screen reads (2 starts the tutorial row on its second choice).
 */
public class DeviceInfo {

   static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /** 0: no platform the code tells apart, as on MicroEmulator. */
   static int platform = 0;
}
