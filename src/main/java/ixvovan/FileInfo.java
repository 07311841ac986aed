/*
 * One source image for a layer, with its print type and colours.
 */
package ixvovan;

import java.util.HashMap;

public class FileInfo {
    public String fileName;
    public int layer;
    public String druckart;
    public String color;

    public HashMap<String, ColorInfo> colors_map;
}
