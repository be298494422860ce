/*
 * Checks SpriteData against a hand-built binary sprite whose field widths are fixed by the write
 * helper, so one misread width shifts every later value and fails the checks. Each test loads its
 * own copy, then checks frame lookup, tick-driven advance with and without looping, side offsets
 * under flipping, and drawing through a Graphics subclass that records calls as text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public final class SpriteDataTest {
   /**
    * Writes each value at a fixed width: size 1 as a byte, 2 as a short, anything else as an int,
    * which the calls below pass as 4.
    */
   private static void write(DataOutputStream out, int size, int... values) throws IOException {
      for(int i = 0; i < values.length; ++i) {
         if (size == 1) {
            out.writeByte(values[i]);
         } else if (size == 2) {
            out.writeShort(values[i]);
         } else {
            out.writeInt(values[i]);
         }
      }
   }

   // rects are shorts, box offsets and animation flags ints, parts and frames bytes
   private static ByteArrayInputStream spriteStream() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      out.writeInt(7);
      write(out, 1, 1);
      write(out, 2, 3);
      write(out, 1, 2);
      write(out, 2, 2);
      write(out, 1, 0, 0);
      write(out, 2, 2);
      write(out, 1, 2, 2);
      // 600 does not fit in a byte, so the frameIndices check proves these two are read as shorts.
      write(out, 2, 5, 600);
      // Three records of five shorts, namely image index, source x, y, width and height; the draw
      // output shows the first two as 0:1,2,10,4 and 1:3,4,6,20.
      write(out, 2, 0, 1, 2, 10, 4, 1, 3, 4, 6, 20, 2, 0, 0, 5, 5);
      // part list 0: both sets of box offsets; a plain, a flipped, a rotated and an off-screen part
      write(out, 1, 0x11);
      write(out, 4, -1, -2, 3, 4, -5, -6, 7, 8);
      write(out, 2, 4);
      // Four parts of four bytes each; the last sits at offset 120, which puts it at x 170 plain
      // and ending at x -70 flipped, so both draws skip it.
      write(out, 1, 0, 0, 2, 3, 1, 1, -4, 5, 4, 1, -40, 0, 0, 2, 120, 0);
      // part list 1: no box offsets, no parts
      write(out, 1, 0);
      write(out, 2, 0);
      // animation 0: frames 0 for 2 ticks and 1 for 3, flags with four extra values
      write(out, 2, 2);
      write(out, 1, 0, 2, 1, 3, 0x21);
      write(out, 4, 10, 20, 30, 40);
      write(out, 2, 1);
      write(out, 1, 1, 1, 0);
      return new ByteArrayInputStream(bytes.toByteArray());
   }

   private static SpriteData load(ByteArrayInputStream in) throws Exception {
      SpriteData sprite = new SpriteData();
      sprite.load(new DataInputStream(in));
      return sprite;
   }

   @Test
   public void loadReadsEveryValueType() throws Exception {
      ByteArrayInputStream in = spriteStream();
      SpriteData sprite = load(in);
      // Nothing left unread means the loader consumed exactly the bytes written.
      assertEquals(0, in.available());
      assertEquals(7, sprite.version);
      assertArrayEquals(new int[]{5, 600}, sprite.frameIndices);
      assertEquals(0, sprite.getFrame(0, 0));
      assertEquals(1, sprite.getFrame(0, 1));
      assertEquals(1, sprite.getFrame(1, 0));
   }

   @Test
   public void advanceFrameHoldsEachFrameForItsTicksThenWrapsOrStays() throws Exception {
      SpriteData sprite = load(spriteStream());
      for(int i = 0; i < 2; ++i) {
         boolean loop = i == 0;
         int[] state = new int[4];
         assertFalse(sprite.advanceFrame(state, loop));
         assertFalse(sprite.advanceFrame(state, loop));
         // After two ticks frame 0's duration of 2 is spent, so the state moves to frame index 1,
         // showing frame 1, with the tick count reset to 0.
         assertArrayEquals(new int[]{1, 0, 1, 0}, state);
         assertFalse(sprite.advanceFrame(state, loop));
         assertFalse(sprite.advanceFrame(state, loop));
         // The third tick on frame 1 ends the animation and returns true; with looping the state
         // restarts at index 0, otherwise it stays on the last frame.
         assertTrue(sprite.advanceFrame(state, loop));
         assertArrayEquals(loop ? new int[]{0, 0, 0, 0} : new int[]{1, 0, 1, 0}, state);
      }
   }

   @Test
   public void boxOffsetsSwapAndNegateSidesZeroAndTwoWhenFlipped() throws Exception {
      SpriteData sprite = load(spriteStream());
      int[] x = new int[4];
      int[] y = new int[4];
      int[] flippedX = new int[4];
      int[] flippedY = new int[4];
      for(int side = 0; side < 4; ++side) {
         x[side] = sprite.getOffsetX(0, side, false);
         y[side] = sprite.getOffsetY(0, side, false);
         flippedX[side] = sprite.getOffsetX(0, side, true);
         flippedY[side] = sprite.getOffsetY(0, side, true);
         assertEquals(0, sprite.getOffsetX(1, side, false) | sprite.getOffsetY(1, side, true));
      }
      assertArrayEquals(new int[]{-1, -2, 3, 4}, x);
      assertArrayEquals(new int[]{-5, -6, 7, 8}, y);
      // Flipping exchanges sides 0 and 2 and negates them, so x gives -3 from -x[2] and 1 from
      // -x[0]; sides 1 and 3 keep their values, and y follows the same rule.
      assertArrayEquals(new int[]{-3, -2, 1, 4}, flippedX);
      assertArrayEquals(new int[]{-7, -6, 5, 8}, flippedY);
   }

   /**
    * Records each drawRegion call as image index, source rectangle, transform and position, and
    * reports a 100 by 100 clip for draw to test against.
    */
   private static final class RecordingGraphics extends Graphics {
      private final Image[] images;
      private final StringBuilder calls = new StringBuilder();

      RecordingGraphics(Image[] images) {
         this.images = images;
      }

      public int getClipWidth() {
         return 100;
      }

      public int getClipHeight() {
         return 100;
      }

      public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
         this.calls.append(Arrays.asList(this.images).indexOf(image) + ":" + srcX + "," + srcY + "," + width + "," + height + " t" + transform + " @" + x + "," + y + ";");
      }
   }

   @Test
   public void drawPlacesEachPartWithItsTransformAndSkipsPartsOutsideTheClip() throws Exception {
      SpriteData sprite = load(spriteStream());
      Image[] images = new Image[]{new Image(), new Image(), new Image()};
      RecordingGraphics g = new RecordingGraphics(images);
      // Centre 50,50: the plain part at offsets 2,3 lands at 52,53, and the mirrored part at
      // offset -4 lands at 40, which is 50 - 4 minus its 6-pixel width.
      sprite.draw(g, images, 50, 50, 0, false, false);
      // the rotated part is 20 wide on screen and reaches into the clip from x = -10
      assertEquals("0:1,2,10,4 t0 @52,53;1:3,4,6,20 t2 @40,55;1:3,4,6,20 t5 @-10,50;", g.calls.toString());
      g.calls.setLength(0);
      // Flipped both ways, the first part lands at 50 - 2 - 10 = 38 and 50 - 3 - 4 = 43, and its
      // transform 0 becomes 3.
      sprite.draw(g, images, 50, 50, 0, true, true);
      assertEquals("0:1,2,10,4 t3 @38,43;1:3,4,6,20 t1 @54,25;1:3,4,6,20 t6 @90,44;", g.calls.toString());
   }
}
