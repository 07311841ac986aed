/*
 * Extracts zip archives with java.util.zip, rebuilding each archive's folder tree in the folder
 * that holds the archive.
 */
package ixvovan;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZip {

    /***  Unpacks each zip named in args into the folder that holds it.
     */
    public static void unZip(String[] args) {
        for(int i=0; i<args.length; i++) {
            File zip = new File(args[i]);
            try {
                ZipFile zf = new ZipFile(zip);
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while(entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entry names are resolved against the archive's folder, so entry bin/mxmlc
                    // inside /a/sdk.zip is written to /a/bin/mxmlc.
                    File f = new File(zip.getParentFile(), entry.getName());
                    if(entry.isDirectory()) {
                        f.mkdirs();
                        continue;
                    }
                    // A file entry can come without a directory entry before it, so its parent
                    // folders are made here as well.
                    f.getParentFile().mkdirs();
                    // A file that already exists is overwritten.
                    Files.copy(zf.getInputStream(entry), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                zf.close();
            }
            catch(Exception ex) {
                // A failing archive only prints its message; the loop carries on with the next
                // one.
                System.err.println(ex.getMessage());
            }
        }
    }
}
