/*
 * Runs FlashCreator on real image files in a temporary folder and checks the notifier calls and
 * the frame size of the SWF it writes.
 */
package ixvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.flagstone.transform.FSMovie;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlashCreatorTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes a blank PNG of the given pixel size and wraps it as a layer.
     */
    private FileInfo image(String name, int width, int height, int layer) throws Exception {
        File f = dir.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
        return layer(f.getPath(), layer);
    }

    private FileInfo layer(String fileName, int layer) {
        FileInfo fi = new FileInfo();
        fi.fileName = fileName;
        fi.layer = layer;
        // Print type "1" maps to Red in colors_map, matching the color name set on the layer.
        fi.druckart = "1";
        fi.color = "Red";
        fi.colors_map = new HashMap<String, ColorInfo>();
        fi.colors_map.put("1", new ColorInfo("Red", 0xFF0000));
        return fi;
    }

    private List<String> generate(String outputFile, FileInfo... files) throws Exception {
        List<String> seen = new ArrayList<String>();
        FlashCreator creator = new FlashCreator(new INotifier() {
            public void WorkStarted() { seen.add("started"); }
            public void WorkCompleted() { seen.add("completed"); }
        });
        creator.files = new ArrayList<FileInfo>(Arrays.asList(files));
        creator.outputFile = outputFile;
        // The creator is a thread; join waits for it so the recorded calls and the output file are
        // complete.
        creator.start();
        creator.join();
        return seen;
    }

    @Test
    public void generateMakesTheLogoAtTheLargestLayerSize() throws Exception {
        // Output goes to output/ under the working directory, so it is pointed at the temporary
        // folder.
        System.setProperty("user.dir", dir.getRoot().getPath());
        // A 90×10 SWF is made first so it can be used as a layer below.
        generate("first.swf", image("wide.png", 90, 10, 1));
        String swf = new File(dir.getRoot(), "output/first.swf").getPath();

        // Layers come out of order (3, 1, 2); the widest is the 90-pixel SWF and the tallest the
        // 70-pixel a.png, so the frame is expected to be 90 by 70 pixels.
        List<String> seen = generate("logo.swf", image("a.png", 40, 70, 3), layer(swf, 1), image("b.png", 60, 30, 2));
        assertEquals(Arrays.asList("started", "completed"), seen);
        FSMovie movie = new FSMovie(new File(dir.getRoot(), "output/logo.swf").getPath());
        // Frame sizes are in twips, 20 per pixel: 90 × 20 = 1800 and 70 × 20 = 1400.
        assertEquals(90 * 20, movie.getFrameSize().getWidth());
        assertEquals(70 * 20, movie.getFrameSize().getHeight());
        // The test expects no FirstLogo.as left in the working folder after a run.
        assertFalse(new File(dir.getRoot(), "FirstLogo.as").exists());
    }
}
