/* Stand-in for Transform SWF 2's FSMovie, which no registry serves: it decodes the file
 * with Transform 3's Movie and gives the movie header's frame size (in twips). */
package com.flagstone.transform;

import com.flagstone.transform.datatype.Bounds;

import java.io.File;

public class FSMovie {

    private Bounds frameSize;

    public FSMovie(String fileName) throws Exception {
        Movie movie = new Movie();
        movie.decodeFromFile(new File(fileName));
        frameSize = ((MovieHeader)movie.getObjects().get(0)).getFrameSize();
    }

    public Bounds getFrameSize() {
        return frameSize;
    }
}
