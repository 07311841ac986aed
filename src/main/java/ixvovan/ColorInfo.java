/*
 * Holds one colour's name and value string, filled from JSON or from an int.
 */
package ixvovan;

public class ColorInfo {

    public String name;
    public String hex_value;

    public ColorInfo() {
        
    }

    public ColorInfo(String name, int value) {
        this.name = name;
        this.hex_value = Integer.toString(value);
    }
}
