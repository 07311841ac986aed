/*
 * Starts the whole application against the stub gateway and checks the main window through its
 * Swing components: the login fields, the layers table, and the effect of a good and a refused
 * login.
 */
package ixvovan;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class IxvoVanViewTest {

    private static JFrame frame;

    @BeforeClass
    public static void startApp() throws Exception {
        // Reuses the other test's setup, so the app's print type requests reach the stub gateway.
        ColorManagerTest.startGateway();
        File dir = Files.createTempDirectory("ixvovan").toFile();
        // An existing flexsdk folder makes the view skip the SDK download.
        new File(dir, "flexsdk").mkdir();
        System.setProperty("user.dir", dir.getPath());
        IxvoVanApp.main(new String[0]);
        // Polls up to 100 times, 100 ms apart, for the frame to become visible.
        for(int i=0; i<100 && frame == null; i++) {
            Thread.sleep(100);
            for(Frame f: Frame.getFrames()) {
                if(f.isShowing()) {
                    frame = (JFrame)f;
                }
            }
        }
    }

    /**
     * Searches depth first in component order and also looks inside containers that match
     * themselves.
     */
    static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for(Component child: c.getComponents()) {
            if(type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if(child instanceof Container) {
                found.addAll(find((Container)child, type));
            }
        }
        return found;
    }

    @Test
    public void windowShowsLoginFieldsAndLayersTable() {
        assertEquals("IxvoVan logo maker", frame.getTitle());
        assertEquals(1, find(frame, JPasswordField.class).size());
        // JPasswordField extends JTextField, so the three are the login, password and output
        // fields.
        assertEquals(3, find(frame, JTextField.class).size());
        assertEquals(4, find(frame, JTable.class).get(0).getColumnCount());
    }

    private static void logIn(String password) throws Exception {
        // Runs on the event thread; doClick runs the login action before invokeAndWait returns, so
        // the checks that follow see its result.
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = find(frame, JTextField.class);
            fields.get(0).setText("demo");
            // find returns fields in the order they were added, so index 1 is the password field.
            fields.get(1).setText(password);
            for(JButton b: find(frame, JButton.class)) {
                if(b.getText().equals("Log in")) {
                    b.doClick();
                }
            }
        });
    }

    @Test
    public void logInOffersPrintTypesOrSaysRefused() throws Exception {
        logIn("demo2026");
        JTable table = find(frame, JTable.class).get(0);
        JComboBox box = (JComboBox)((DefaultCellEditor)table.getColumnModel().getColumn(2).getCellEditor()).getComponent();
        // The stub gateway's three print types should now fill the print type editor.
        assertEquals(3, box.getItemCount());
        assertEquals("Embroidery", box.getItemAt(1));

        logIn("wrong");
        // The first label in the status bar is the status text.
        JLabel status = find((Container)IxvoVanApp.getApplication().getMainView().getStatusBar(), JLabel.class).get(0);
        assertEquals("No print types: the login was refused or the print shop is out of reach.", status.getText());
    }
}
