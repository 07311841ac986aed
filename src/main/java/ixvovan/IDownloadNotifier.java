/*
 * Progress callbacks FlexSDKDownloader sends: start, percent steps, then the outcome.
 */
package ixvovan;

public interface IDownloadNotifier {
    public void downloadStarted();
    public void downloadProcent(int procent);
    public void downloadComplete(boolean success);
}
