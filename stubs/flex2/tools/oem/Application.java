/* Stand-in for the Flex SDK's compiler, which no registry serves and which is not rebuilt here.
 * It compiles no ActionScript: build() reads width, height, frameRate and backgroundColor from
 * the source's [SWF(...)] line and writes, through Transform 3, an SWF of that frame size, rate
 * and background with one empty frame. */
package flex2.tools.oem;

import com.flagstone.transform.Background;
import com.flagstone.transform.Movie;
import com.flagstone.transform.MovieHeader;
import com.flagstone.transform.ShowFrame;
import com.flagstone.transform.datatype.Bounds;
import com.flagstone.transform.datatype.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Application {

    private File source;
    private File output;

    public Application(File source) {
        this.source = source;
    }

    public void setOutput(File output) {
        this.output = output;
    }

    /**
     * The incremental flag is ignored here; the Flex compiler uses it to reuse an earlier
     * compilation.
     */
    public long build(boolean incremental) throws Exception {
        HashMap<String, String> swf = new HashMap<String, String>();
        for(String line: Files.readAllLines(source.toPath())) {
            if(line.startsWith("[SWF(")) {
                Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(line);
                while(m.find()) {
                    swf.put(m.group(1), m.group(2));
                }
            }
        }
        MovieHeader header = new MovieHeader();
        header.setFrameSize(new Bounds(0, 0, Integer.parseInt(swf.get("width"))*20, Integer.parseInt(swf.get("height"))*20));
        header.setFrameRate(Float.parseFloat(swf.get("frameRate")));
        int rgb = Integer.parseInt(swf.get("backgroundColor").substring(1), 16);

        Movie movie = new Movie();
        movie.add(header);
        movie.add(new Background(new Color(rgb >> 16, (rgb >> 8) & 255, rgb & 255)));
        movie.add(ShowFrame.getInstance());
        output.getParentFile().mkdirs();
        movie.encodeToFile(output);
        return output.length();
    }
}
