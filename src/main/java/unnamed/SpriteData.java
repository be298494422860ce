/*
 * Reads a packed sprite description from a binary stream, then animates and draws sprites with it
 * through MIDP Graphics. load fills flat arrays: source rectangles, part lists, and animations.
 * Each part list is one composed picture made of rectangle parts, each with its own offset, plus
 * two four-value offset sets. Each animation is a sequence of part-list indices with durations and
 * five flag bytes. advanceFrame steps a caller-owned int[4] state through an animation, getFrame
 * maps a step to a part-list index, and draw renders that part list. load must run first, because
 * every array is null until it does.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteData {
   public int[] frameIndices;
   private short[] frameRects;
   private short[][] partLists;
   private short[][] offsetX;
   private short[][] offsetY;
   private short[][] frameData;
   private byte[] frameCounts;
   private byte[] frameFlags;
   public int version;

   public final void load(DataInputStream dataInputStream) throws Exception {
      this.version = dataInputStream.readInt();
      // The header is read in this order: value-type codes as unsigned bytes, then counts as
      // unsigned shorts, except indexCount, which is a single unsigned byte (0–255).
      int rectValueType = readValue(dataInputStream, 0, true);
      int rectCount = readValue(dataInputStream, 1, true);
      int offsetValueType = readValue(dataInputStream, 0, true);
      int partListCount = readValue(dataInputStream, 1, true);
      int partValueType = readValue(dataInputStream, 0, true);
      int frameValueType = readValue(dataInputStream, 0, true);
      int animationCount = readValue(dataInputStream, 1, true);
      int flagValueType = readValue(dataInputStream, 0, true);
      int indexCount = readValue(dataInputStream, 0, true);
      this.frameIndices = new int[indexCount];

      int i;
      for(i = 0; i < indexCount; ++i) {
         this.frameIndices[i] = dataInputStream.readUnsignedShort();
      }

      // five values per rect: image index, source x, source y, width, height
      this.frameRects = new short[rectCount * 5];

      for(i = 0; i < rectCount * 5; ++i) {
         // Values are read at rectValueType width and narrowed to short, so an int-sized type
         // keeps only its low 16 bits.
         this.frameRects[i] = (short)readValue(dataInputStream, rectValueType, true);
      }

      this.partLists = new short[partListCount][];
      this.offsetX = new short[partListCount][];
      this.offsetY = new short[partListCount][];

      for(i = 0; i < partListCount; ++i) {
         // A nonzero high nibble means four offsetX values follow, and a nonzero low nibble means
         // four offsetY values follow; an absent set stays all zero. For example, 0x10 reads only
         // the X set.
         int boxFlags = readValue(dataInputStream, 0, false);
         this.offsetX[i] = new short[4];
         this.offsetY[i] = new short[4];
         if ((boxFlags >> 4 & 255) > 0) {
            for(int j = 0; j < 4; ++j) {
               this.offsetX[i][j] = (short)readValue(dataInputStream, offsetValueType, false);
            }
         }

         if ((boxFlags & 15) > 0) {
            for(int j = 0; j < 4; ++j) {
               this.offsetY[i][j] = (short)readValue(dataInputStream, offsetValueType, false);
            }
         }

         int partCount = readValue(dataInputStream, 1, true);
         // four values per part: flags, rect index, x offset, y offset
         this.partLists[i] = new short[partCount * 4];

         for(int j = 0; j < partCount * 4; ++j) {
            // The flags slot of each part is always an unsigned byte whatever partValueType says;
            // the rect index and the two offsets are signed and use partValueType.
            if (j % 4 == 0) {
               this.partLists[i][j] = (short)readValue(dataInputStream, 0, true);
            } else {
               this.partLists[i][j] = (short)readValue(dataInputStream, partValueType, false);
            }
         }
      }

      this.frameData = new short[animationCount][];
      this.frameCounts = new byte[animationCount];

      this.frameFlags = new byte[animationCount * 5];

      for(i = 0; i < animationCount; ++i) {
         int frameCount = readValue(dataInputStream, 1, false);
         this.frameCounts[i] = (byte)frameCount;
         // two values per frame: part list index, duration in ticks
         this.frameData[i] = new short[frameCount << 1];

         for(int j = 0; j < frameCount; ++j) {
            this.frameData[i][j << 1] = (short)readValue(dataInputStream, frameValueType, false);
            this.frameData[i][(j << 1) + 1] = (short)readValue(dataInputStream, 0, false);
         }

         // The high nibble goes into slot 0; four more values fill slots 1–4 only when the low
         // nibble is nonzero, otherwise those slots stay zero.
         int flags = readValue(dataInputStream, 0, false);
         this.frameFlags[i * 5 + 0] = (byte)((flags & 240) >> 4);
         if ((flags & 15) != 0) {
            for(int j = 1; j < 5; ++j) {
               this.frameFlags[i * 5 + j] = (byte)readValue(dataInputStream, flagValueType, false);
            }
         }
      }

   }

   // valueType 0 reads a byte, 1 a short, anything else an int
   private static int readValue(DataInputStream dataInputStream, int valueType, boolean unsigned) throws IOException {
      if (valueType == 0) {
         return unsigned ? dataInputStream.readUnsignedByte() : dataInputStream.readByte();
      } else if (valueType == 1) {
         return unsigned ? dataInputStream.readUnsignedShort() : dataInputStream.readShort();
      } else {
         return dataInputStream.readInt();
      }
   }

   public final int getFrame(int animation, int frameIndex) {
      // Masking with 255 yields the part-list index as 0–255 even if the stored short is negative.
      return this.frameData[animation][frameIndex << 1] & 255;
   }

   // state holds: current frame, animation, frame index, ticks elapsed
   public final boolean advanceFrame(int[] state, boolean loop) {
      // Each call counts one tick. For a frame of duration 3, the first two calls return false and
      // the third moves to the next frame index. Past the last frame, loop wraps to 0, otherwise
      // the index stays on the last frame; both cases return true. state[0] is only rewritten when
      // the frame changes, so the caller must initialise it.
      ++state[3];
      if (state[3] < this.frameData[state[1]][(state[2] << 1) + 1]) {
         return false;
      } else {
         ++state[2];
         boolean finished = false;
         if (state[2] > this.frameCounts[state[1]] - 1) {
            if (loop) {
               state[2] = 0;
            } else {
               --state[2];
            }

            finished = true;
         }

         state[0] = this.getFrame(state[1], state[2]);
         state[3] = 0;
         return finished;
      }
   }

   public final void draw(Graphics g, Image[] images, int x, int y, int frame, boolean flipX, boolean flipY) {
      short[] parts = this.partLists[frame];
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();

      for(int partIndex = 0; partIndex < parts.length; partIndex += 4) {
         // The rect index is multiplied by 5 because frameRects stores five shorts per rectangle.
         int rectOffset = parts[partIndex + 1] * 5;
         int partFlags = parts[partIndex] & 255;
         short imageIndex = this.frameRects[rectOffset];
         short srcX = this.frameRects[rectOffset + 1];
         short srcY = this.frameRects[rectOffset + 2];
         short width = this.frameRects[rectOffset + 3];
         short height = this.frameRects[rectOffset + 4];
         boolean partFlipX = flipX ^ (partFlags & 1) != 0;
         boolean partFlipY = flipY ^ (partFlags & 2) != 0;
         boolean rotated = (partFlags & 4) != 0;
         // A flipped sprite mirrors each part's offset around the anchor x or y.
         int partX = flipX ? x - parts[partIndex + 2] : x + parts[partIndex + 2];
         int partY = flipY ? y - parts[partIndex + 3] : y + parts[partIndex + 3];
         short drawnWidth = rotated ? height : width;
         short drawnHeight = rotated ? width : height;
         // When a part is mirrored, it must extend back from its offset point, so the drawn size
         // is subtracted. For rotated parts the x test is inverted to match the rotation
         // transforms below. For example, a 10×4 rect, rotated and unflipped, is drawn 4 wide and
         // 10 tall at partX - 4.
         int drawX = partX - (partFlipX ^ rotated ? drawnWidth : 0);
         int drawY = partY - (partFlipY ? drawnHeight : 0);
         // The test rectangle sits at the origin and is sized by the clip's width and height; the
         // clip's x and y are not used.
         if (ScreenBounds.intersects(drawX, drawY, drawnWidth, drawnHeight, 0, 0, clipWidth, clipHeight)) {
            int transformBase;
            int transformExtra;
            if (rotated) {
               // The sums map onto Sprite constants. Rotated with no flip gives 1+4 = TRANS_ROT90,
               // flipX gives 4 = TRANS_MIRROR_ROT270, flipY gives 7 = TRANS_MIRROR_ROT90, and both
               // give 6 = TRANS_ROT270. Unrotated with both flips gives 2+1 = TRANS_ROT180.
               transformBase = (partFlipX ? 0 : 1) + (partFlipY ? 2 : 0);
               transformExtra = 4;
            } else {
               transformBase = partFlipX ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
               transformExtra = partFlipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
            }

            // The source width and height stay unrotated because drawRegion takes the source
            // region size; an anchor of 0 places drawX, drawY at the top-left.
            g.drawRegion(images[imageIndex], srcX, srcY, width, height, transformBase + transformExtra, drawX, drawY, 0);
         }
      }

   }

   // when flipped, index 0 and 2 swap and change sign
   public final short getOffsetX(int frame, int side, boolean flipped) {
      // With flipped set, the values at indices 0 and 2 swap and change sign, so -5 and 8 become
      // -8 and 5. Indices 1 and 3 are returned unchanged.
      if (flipped) {
         if (side == 0) {
            return (short)(-this.offsetX[frame][2]);
         } else if (side == 2) {
            return (short)(-this.offsetX[frame][0]);
         } else {
            return this.offsetX[frame][side];
         }
      } else {
         return this.offsetX[frame][side];
      }
   }

   /**
    * The same index 0/2 swap and negation applies to the Y set under the same flipped flag,
    * leaving indices 1 and 3 as stored.
    */
   public final short getOffsetY(int frame, int side, boolean flipped) {
      if (flipped) {
         if (side == 0) {
            return (short)(-this.offsetY[frame][2]);
         } else if (side == 2) {
            return (short)(-this.offsetY[frame][0]);
         } else {
            return this.offsetY[frame][side];
         }
      } else {
         return this.offsetY[frame][side];
      }
   }
}
