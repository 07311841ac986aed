package ixvovan;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class IxvoVanViewTest {

    private static JFrame frame;

    @BeforeClass
    public static void startApp() throws Exception {
        File dir = Files.createTempDirectory("ixvovan").toFile();
        new File(dir, "flexsdk").mkdir();
        System.setProperty("user.dir", dir.getPath());
        IxvoVanApp.main(new String[0]);
        for(int i=0; i<100 && frame == null; i++) {
            Thread.sleep(100);
            for(Frame f: Frame.getFrames()) {
                if(f.isShowing()) {
                    frame = (JFrame)f;
                }
            }
        }
    }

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
        assertEquals(3, find(frame, JTextField.class).size());
        assertEquals(4, find(frame, JTable.class).get(0).getColumnCount());
    }
}
