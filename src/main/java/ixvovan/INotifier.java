/*
 * Start and end callbacks that FlashCreator's Generate sends around its work.
 */
package ixvovan;

public interface INotifier {
    public void WorkStarted();
    public void WorkCompleted();
}
