/*
 * One print type: its shown name, its id and its colors.
 */
package ixvovan;

import java.util.List;

public class PrintTypeInfo {
    public String name;
    public String id;
    public List<ColorInfo> colors;
}
