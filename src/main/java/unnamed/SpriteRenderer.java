package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer {
   public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
   }
}
