package ixvovan;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The main class of the application.
 */
public class IxvoVanApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override protected void startup() {
        show(new IxvoVanView(this));
    }

    /**
     * Windows need no additional configuration, so this does nothing.
     */
    @Override protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     * @return the instance of IxvoVanApp
     */
    public static IxvoVanApp getApplication() {
        // Returns the single instance that launch created.
        return Application.getInstance(IxvoVanApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        // launch creates the application and then calls startup, which shows the main view.
        launch(IxvoVanApp.class, args);
    }
}
