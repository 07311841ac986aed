/*
 * Builds the main window and drives the logo workflow: logging in loads print types through
 * ColorManager, adding files creates table rows, and generating hands one FileInfo per row to a
 * FlashCreator thread. Table row i is paired with ColorManager's per-row print type entry i, so
 * adding, removing and clearing rows each touch both at the same index. Changing a row's print
 * type resets its color, and the color editor offers only the colors of that row's type. Worker
 * threads report back through the INotifier and IDownloadNotifier callbacks, which pass their
 * Swing updates to the event thread.
 */
package ixvovan;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The application's main window: log in, lay out the layers, generate the logo.
 */
public class IxvoVanView extends FrameView implements INotifier, IDownloadNotifier {

    private JTextField loginField = new JTextField(12);
    private JPasswordField passwordField = new JPasswordField(12);
    /**
     * The name is relative to the output folder under the working directory, which is where
     * WorkCompleted looks for the result.
     */
    private JTextField outputField = new JTextField("logo.swf", 16);
    /**
     * Shared editor for the print type column; login replaces its model with the freshly loaded
     * type names.
     */
    private JComboBox printTypeBox = new JComboBox();
    /**
     * Shared editor for the color column; its items are refilled each time a color cell starts
     * editing.
     */
    private JComboBox colorBox = new JComboBox();
    private JLabel statusLabel = new JLabel(" ");
    private JProgressBar progressBar = new JProgressBar(0, 100);
    /**
     * Column 0 holds the file path, 1 the layer number, 2 the print type name and 3 the color
     * name.
     */
    private DefaultTableModel layers;
    private JTable layersTable;
    /**
     * Kept from the last generate so WorkCompleted checks the file that was actually requested,
     * even if the text field changes meanwhile.
     */
    private String outputFile;

    public IxvoVanView(SingleFrameApplication app) {
        super(app);

        // Column 1 is typed Integer so the table edits it as a number and generate can cast it;
        // column 0, the path, is read-only.
        layers = new DefaultTableModel(text("layers.columns").split(","), 0) {
            public Class<?> getColumnClass(int column) {
                return column == 1 ? Integer.class : String.class;
            }
            public boolean isCellEditable(int row, int column) {
                return column > 0;
            }
        };
        layers.addTableModelListener(e -> {
            // Only edits to the print type column matter here; the setValueAt on column 3 below
            // fires its own UPDATE for column 3, which this test ignores, so it cannot loop.
            if(e.getType() == TableModelEvent.UPDATE && e.getColumn() == 2) {
                int row = e.getFirstRow();
                ColorManager cm = ColorManager.getInstance();
                // The chosen name's position in the names list is used as the print type index,
                // e.g. picking "Embroidery" from Screen print, Embroidery, Flex transfer stores
                // index 1 for this row.
                cm.setPrintTypeInfo(row, Arrays.asList(cm.getPrintTypesNames()).indexOf(layers.getValueAt(row, 2)));
                // The color falls back to the new type's first color, or null when that type
                // offers none.
                layers.setValueAt(firstColorName(cm.getPrintTypeInfo(row)), row, 3);
            }
        });
        layersTable = new JTable(layers);
        layersTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(printTypeBox));
        layersTable.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(colorBox) {
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // Cleared first so colors from another row's type don't remain; no row sorter is
                // set, so the view row here equals the model row ColorManager uses.
                colorBox.removeAllItems();
                for(ColorInfo ci: ColorManager.getInstance().getPrintTypeInfo(row).colors) {
                    colorBox.addItem(ci.name);
                }
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
        });

        JPanel loginPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        loginPanel.add(new JLabel(text("login.label")));
        loginPanel.add(loginField);
        loginPanel.add(new JLabel(text("password.label")));
        loginPanel.add(passwordField);
        loginPanel.add(new JButton(action("login")));

        JPanel layersPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        layersPanel.add(new JButton(action("addLayers")));
        layersPanel.add(new JButton(action("removeLayer")));
        layersPanel.add(new JLabel(text("output.label")));
        layersPanel.add(outputField);
        layersPanel.add(new JButton(action("generate")));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(loginPanel, BorderLayout.NORTH);
        mainPanel.add(new JScrollPane(layersTable), BorderLayout.CENTER);
        mainPanel.add(layersPanel, BorderLayout.SOUTH);
        setComponent(mainPanel);

        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusLabel, BorderLayout.CENTER);
        statusPanel.add(progressBar, BorderLayout.EAST);
        progressBar.setVisible(false);
        setStatusBar(statusPanel);

        // Adding layers stays off until a login finds at least one print type.
        action("addLayers").setEnabled(false);
        // The SDK is fetched only when no flexsdk folder exists in the working directory;
        // IxvoVanViewTest creates that folder to skip the download.
        if(!new File(System.getProperty("user.dir") + File.separator + "flexsdk").exists()) {
            new FlexSDKDownloader(this).start();
        }
    }

    private String text(String key) {
        return getResourceMap().getString(key);
    }

    private javax.swing.Action action(String name) {
        return getContext().getActionMap(this).get(name);
    }

    private String firstColorName(PrintTypeInfo pti) {
        return pti.colors.isEmpty() ? null : pti.colors.get(0).name;
    }

    /**
     * Commits an open cell edit so the model holds the typed value before rows are read, added,
     * removed or cleared.
     */
    private void stopEditing() {
        if(layersTable.isEditing()) {
            layersTable.getCellEditor().stopCellEditing();
        }
    }

    @Action
    public void login() {
        stopEditing();
        LoginManager.getInstance().setLogin(loginField.getText(), new String(passwordField.getPassword()));
        // Drops cached print types and per-row entries so the names below are loaded with the new
        // credentials.
        ColorManager.getInstance().clear();
        Object[] names = ColorManager.getInstance().getPrintTypesNames();
        printTypeBox.setModel(new DefaultComboBoxModel(names));
        // Emptied to match the cleared per-row entries in ColorManager.
        layers.setRowCount(0);
        // With no print types, for example after a refused login, new layers can't be added.
        action("addLayers").setEnabled(names.length > 0);
        statusLabel.setText(text(names.length > 0 ? "status.loggedIn" : "status.noPrintTypes"));
    }

    @Action
    public void addLayers() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileNameExtensionFilter(text("layers.filter"), "png", "jpg", "jpeg", "gif", "bmp", "swf"));
        // A cancelled dialog returns before any pending edit is committed.
        if(chooser.showOpenDialog(getFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        stopEditing();
        File[] files = chooser.getSelectedFiles();
        for(int i=0; i<files.length; i++) {
            // The new row's index; its layer number starts at index plus one, e.g. with two rows
            // present the file gets row 2 and layer 3, and column 1 can be edited later.
            int row = layers.getRowCount();
            // The ColorManager entry is added first so getPrintTypeInfo(row) has it; addRow fires
            // an INSERT event, which the listener ignores.
            ColorManager.getInstance().addDefaultPrintType();
            PrintTypeInfo pti = ColorManager.getInstance().getPrintTypeInfo(row);
            layers.addRow(new Object[] {files[i].getPath(), row + 1, pti.name, firstColorName(pti)});
        }
    }

    @Action
    public void removeLayer() {
        stopEditing();
        int row = layersTable.getSelectedRow();
        if(row >= 0) {
            // Both removals use the same index so the later rows and their entries shift down
            // together.
            layers.removeRow(row);
            ColorManager.getInstance().removePrintTypeInfo(row);
        }
    }

    @Action
    public void generate() {
        stopEditing();
        ColorManager cm = ColorManager.getInstance();
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();
        for(int i=0; i<layers.getRowCount(); i++) {
            PrintTypeInfo pti = cm.getPrintTypeInfo(i);
            FileInfo fi = new FileInfo();
            fi.fileName = (String)layers.getValueAt(i, 0);
            fi.layer = (Integer)layers.getValueAt(i, 1);
            // The FlashCreator gets the print type id, not its displayed name.
            fi.druckart = pti.id;
            fi.color = (String)layers.getValueAt(i, 3);
            // Starts from ColorManager's color map, then sets this row's print type id to the
            // color whose name matches column 3; if no name matches, the entry from getColorMap
            // stays.
            fi.colors_map = cm.getColorMap();
            for(ColorInfo ci: pti.colors) {
                if(ci.name.equals(fi.color)) {
                    fi.colors_map.put(pti.id, ci);
                }
            }
            files.add(fi);
        }
        outputFile = outputField.getText();
        FlashCreator creator = new FlashCreator(this);
        creator.files = files;
        creator.outputFile = outputFile;
        // Stays disabled until WorkCompleted so a second run can't start while one is going.
        action("generate").setEnabled(false);
        creator.start();
    }

    public void WorkStarted() {
        // Called from the FlashCreator thread, so the label change goes through the event thread.
        SwingUtilities.invokeLater(() -> statusLabel.setText(text("status.generating")));
    }

    public void WorkCompleted() {
        SwingUtilities.invokeLater(() -> {
            // Success is judged only by whether output/<name> exists under the working directory
            // once the creator is done.
            boolean made = new File(System.getProperty("user.dir") + File.separator + "output" + File.separator + outputFile).exists();
            // The resource text is formatted with the relative output path as its argument.
            statusLabel.setText(getResourceMap().getString(made ? "status.generated" : "status.notGenerated", "output/" + outputFile));
            action("generate").setEnabled(true);
        });
    }

    public void downloadStarted() {
        SwingUtilities.invokeLater(() -> {
            progressBar.setValue(0);
            progressBar.setVisible(true);
            statusLabel.setText(text("status.downloading"));
        });
    }

    /**
     * The bar's range is 0 to 100, matching the percentage the downloader reports.
     */
    public void downloadProcent(int procent) {
        SwingUtilities.invokeLater(() -> progressBar.setValue(procent));
    }

    public void downloadComplete(boolean success) {
        SwingUtilities.invokeLater(() -> {
            progressBar.setVisible(false);
            statusLabel.setText(text(success ? "status.downloaded" : "status.downloadFailed"));
        });
    }
}
