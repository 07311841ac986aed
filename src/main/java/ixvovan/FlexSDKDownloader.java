/*
 * Downloads the Flex SDK zip on its own thread into user.dir/flexsdk, reporting coarse progress to
 * the notifier. After a good download it unzips the archive and deletes it; after a failure it
 * removes the flexsdk directory. It always ends by reporting success or failure. The system
 * property ixvovan.flexsdk overrides the download address.
 */
package ixvovan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class FlexSDKDownloader extends Thread {

    public boolean downloaded = false;
    private IDownloadNotifier notifier;

    public FlexSDKDownloader(IDownloadNotifier notifier) {
        this.notifier = notifier;
    }

    /**
     * Returns true only when the whole stream was copied without an exception.
     */
    private boolean download()  {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        boolean success = false;

        try {
            int i;
            URL url = new URL(System.getProperty("ixvovan.flexsdk", "https://flexorg.wip3.adobe.com/flexsdk/3.3.0.4852/flex_sdk_3.3.0.4852.zip"));
            URLConnection urlc = url.openConnection();

            // The mkdir result is ignored, so an existing directory is simply reused.
            new File(System.getProperty("user.dir") + File.separator+ "flexsdk").mkdir();
            
            bis = new BufferedInputStream(urlc.getInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(System.getProperty("user.dir") + File.separator+ "flexsdk" + File.separator + "flexsdk.zip"));

            int size = 0;
            int procent = 0;
            // Progress rises one point per 1,300,000 bytes, not from the content length: 3,900,000
            // bytes give reports 1, 2 and 3, then 100.
            int step = 1300000;
            while ((i = bis.read()) != -1) {
                bos.write(i);
                size++;
                if((size % step) == 0) {
                    procent++;
                    // Past 100 points, only the report is skipped; copying goes on.
                    if(procent > 100) {
                        continue;
                    }
                    notifier.downloadProcent(procent);
                }
            }
            // A good download always ends with a report of 100, whatever count was reached.
            notifier.downloadProcent(100);
            success = true;
        }
        catch(Exception e) {
            System.err.println(e.getMessage());
        }
        finally {
            if (bis != null) try { bis.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
            if (bos != null) try { bos.close(); } catch (IOException ioe) { ioe.printStackTrace(); }
        }

        return success;
    }

    public void run() {
        notifier.downloadStarted();
        boolean success = download();

        if(success) {
            // The archive is deleted only after unZip returns.
            UnZip.unZip(new String[] {System.getProperty("user.dir") + File.separator+ "flexsdk" + File.separator + "flexsdk.zip"});
            new File(System.getProperty("user.dir") + File.separator + "flexsdk" + File.separator + "flexsdk.zip").delete();
        }
        else {
            // On failure, the flexsdk directory, including any partial zip, is passed to
            // Utils.deleteDirectory.
            Utils.deleteDirectory(new File(System.getProperty("user.dir") + File.separator+ "flexsdk"));
        }
        // Always the last callback, sent after cleanup on both paths.
        notifier.downloadComplete(success);
    }
}
