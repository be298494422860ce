/*
 * Shows one sprite animation centred on a white canvas. The first startApp loads every image
 * listed in ResourceNames and the sprite.bin data. Each startApp then schedules a timer that every
 * 100 ms advances the shared state array with looping on and asks for a repaint, and paint draws
 * whichever frame state[0] holds. pauseApp and destroyApp cancel that timer.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameMIDlet extends MIDlet {
   private final Image[] images = new Image[ResourceNames.imageFileNames.length];
   private final SpriteData spriteData = new SpriteData();
   // current frame, animation, frame index, ticks elapsed
   private final int[] state = new int[4];
   private Canvas canvas;
   private Timer timer;

   protected final void startApp() throws MIDletStateChangeException {
      // The canvas doubles as a loaded flag, so resuming after a pause skips reloading the images
      // and sprite data.
      if (this.canvas == null) {
         try {
            for(int i = 0; i < this.images.length; ++i) {
               this.images[i] = Image.createImage("/" + ResourceNames.imageFileNames[i]);
            }

            this.spriteData.load(new DataInputStream(this.getClass().getResourceAsStream("/sprite.bin")));
         } catch (Exception e) {
            throw new MIDletStateChangeException(e.toString());
         }

         // Seeds the first frame of animation 0 before any tick, so the first paint already has a
         // frame to draw.
         this.state[0] = this.spriteData.getFrame(0, 0);
         this.canvas = new Canvas() {
            protected final void paint(Graphics g) {
               g.setColor(0xFFFFFF);
               g.fillRect(0, 0, this.getWidth(), this.getHeight());
               GameMIDlet.this.spriteData.draw(g, GameMIDlet.this.images, this.getWidth() / 2, this.getHeight() / 2, GameMIDlet.this.state[0], false, false);
            }
         };
      }

      Display.getDisplay(this).setCurrent(this.canvas);
      // A cancelled java.util.Timer cannot schedule again, so each start, including a resume after
      // pauseApp, creates a fresh one.
      this.timer = new Timer();
      this.timer.schedule(new TimerTask() {
         public final void run() {
            GameMIDlet.this.spriteData.advanceFrame(GameMIDlet.this.state, true);
            GameMIDlet.this.canvas.repaint();
         }
      }, 100L, 100L);
   }

   protected final void pauseApp() {
      this.timer.cancel();
   }

   protected final void destroyApp(boolean unconditional) {
      this.timer.cancel();
   }
}
