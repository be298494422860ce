/*
 * Checks that every image name in ResourceNames resolves as a classpath resource and that
 * sprite.bin parses without throwing, using the same paths GameMIDlet loads at startup.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;

import org.junit.Test;

public final class GameResourcesTest {
   @Test
   public void everyImageIsShippedAndTheSpriteFileLoads() throws Exception {
      for(int i = 0; i < ResourceNames.imageFileNames.length; ++i) {
         assertNotNull(ResourceNames.imageFileNames[i], GameMIDlet.class.getResource("/" + ResourceNames.imageFileNames[i]));
      }

      new SpriteData().load(new DataInputStream(GameMIDlet.class.getResourceAsStream("/sprite.bin")));
   }
}
