/*
 * Runs FlexSDKDownloader against a local zip file and checks its progress calls and what it leaves
 * in the flexsdk folder.
 */
package ixvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FlexSDKDownloaderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private List<String> download(File zip) throws Exception {
        // The SDK URL property is a file: URI, so the download reads the local zip without a
        // network.
        System.setProperty("user.dir", dir.getRoot().getPath());
        System.setProperty("ixvovan.flexsdk", zip.toURI().toString());
        List<String> seen = new ArrayList<String>();
        FlexSDKDownloader downloader = new FlexSDKDownloader(new IDownloadNotifier() {
            public void downloadStarted() { seen.add("started"); }
            public void downloadProcent(int procent) { seen.add("" + procent); }
            public void downloadComplete(boolean success) { seen.add("complete " + success); }
        });
        // The downloader is a thread; join waits until downloadComplete has been reported.
        downloader.start();
        downloader.join();
        return seen;
    }

    @Test
    public void downloadUnpacksTheSdkIntoFlexsdk() throws Exception {
        File zip = dir.newFile("sdk.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry followed by a file inside it checks that both kinds are unpacked.
        out.putNextEntry(new ZipEntry("bin/"));
        out.putNextEntry(new ZipEntry("bin/mxmlc"));
        out.write("compiler".getBytes());
        out.close();
        // The small zip is expected to be read in one go, giving one progress call of 100.
        assertEquals(Arrays.asList("started", "100", "complete true"), download(zip));
        File sdk = new File(dir.getRoot(), "flexsdk");
        assertEquals("compiler", new String(Files.readAllBytes(new File(sdk, "bin/mxmlc").toPath())));
        // The downloaded archive is expected to be gone once it has been unpacked.
        assertFalse(new File(sdk, "flexsdk.zip").exists());
    }

    @Test
    public void failedDownloadRemovesFlexsdk() throws Exception {
        // A missing source gives no progress call at all, and no partly filled flexsdk folder may
        // remain.
        assertEquals(Arrays.asList("started", "complete false"), download(new File(dir.getRoot(), "missing.zip")));
        assertFalse(new File(dir.getRoot(), "flexsdk").exists());
    }
}
