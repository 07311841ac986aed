/*
 * Deletes a folder and everything beneath it, depth first, ignoring whether each delete succeeds.
 */
package ixvovan;

import java.io.File;

public class Utils {

    public static void deleteDirectory(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, so then only the final
        // delete runs.
        File[] files = dir.listFiles();
        if(files != null) {
            for(int i=0; i<files.length; i++) {
                if(files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                }
                else {
                    files[i].delete();
                }
            }
        }
        dir.delete();
    }
}
