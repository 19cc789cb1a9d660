/*
 * Shows the entries of one directory node as a sortable Swing table and lets the user open
 * subdirectories from it. setFsObjectNode copies the node's name list and inode map into the
 * panel's own list and map, which were handed to the table model at construction, then notifies
 * the model and any registered action listeners. The code treats table row i as the name at
 * fileNameList index i, whose inode is looked up in inodeMap, and sorting reorders that list in
 * place. Renderers read the mode (model column 1) and size (column 5) through the model, and the
 * filesystem from setFileSystem is needed before any object is opened.
 */
package rossi.fstoolsui.fstree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rossi.fstools.fs.Device;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsObject;
import rossi.fstools.fs.Inode;

public class InodeTablePanel extends JPanel implements MouseListener {

    protected JTable tbl;
    protected TableModel model;
    /**
     * Maps each name in fileNameList to its Inode; the same map object lives as long as the panel
     * and is refilled by setData.
     */
    protected Map inodeMap;
    /**
     * Entry names in current row order; sortModel reorders this list in place, which is how
     * sorting changes the rows.
     */
    protected List fileNameList;
    protected FileSystem fs = null;
    /**
     * Directory node being displayed; it becomes the parent of nodes opened by double-click.
     */
    protected FsObjectTreeNode currentNode = null;
    /**
     * Listeners told by fireActionEvent each time a new node is shown; the Vector itself also
     * serves as the lock.
     */
    protected List actionListeners = new Vector();
    
    public InodeTablePanel() {
        initialize();
    }
    
    protected void initialize() {

        fileNameList = new Vector();
        inodeMap = new HashMap();

        // The list and map exist before the model so the model is built over these same objects,
        // which setData later refills instead of replacing.
        model = getModel(fileNameList, inodeMap);
        TableColumnModel cm = getColumnModel(model);
        
        tbl = new JTable(model, cm);
        tbl.setSurrendersFocusOnKeystroke(true);
        // With auto-resize off the fixed widths from getColumnModel are kept, and the scroll pane
        // scrolls sideways when they exceed the view.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.addMouseListener(this);
        // The header also reports clicks to this panel; mouseClicked tells the two sources apart
        // to either sort or open.
        tbl.getTableHeader().addMouseListener(this);

        setLayout(new BorderLayout());

        JScrollPane sp = new JScrollPane(tbl);
        add(sp, BorderLayout.CENTER);
    }

    public FileSystem getFileSystem() {
        return fs;
    }
    
    /**
     * The model gets the same filesystem, and getSelectedFsObject, handleDoubleClick and the size
     * renderer all call getObject on it, so it must be set before rows are opened or device rows
     * painted.
     */
    public void setFileSystem(FileSystem aFs) {
        this.fs = aFs;
        ((InodeTableModel) model).setFileSystem(fs);
    }
    
    /**
     * Overridable factory; the result must be an InodeTableModel, since setFileSystem and
     * sortModel cast to it, and an AbstractTableModel for the change events.
     */
    protected TableModel getModel(List nameList, Map inodeMap) {
        return new InodeTableModel(nameList, inodeMap);
    }
    
    protected TableColumnModel getColumnModel(TableModel model) {
        
        DefaultTableColumnModel cm = new DefaultTableColumnModel();
        DefaultTableCellRenderer def = new DefaultTableCellRenderer();
        // Indexed by model column: 0 name, 1 mode and 5 size get custom renderers, the rest plain
        // text; this array and width cover nine columns, so a model with more columns would run
        // past them.
        TableCellRenderer[] rend =  {new NameColumnRenderer(this), 
                                     new ModeColumnRenderer(this), 
                                     def,
                                     def,
                                     def, 
                                     new SizeColumnRenderer(this),
                                     def, 
                                     def, 
                                     def};
        int[] width = {200, 55, 45, 45, 45, 65, 150, 150, 150};
        
        // Each TableColumn is bound to model index i, so dragging columns in the view does not
        // change which data or renderer a column uses.
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn c = new TableColumn(i, width[i]);
            c.setHeaderValue(model.getColumnName(i));
            c.setCellRenderer(rend[i]);
            cm.addColumn(c);
        }
        
        return cm;
    }

    
    public void mousePressed(MouseEvent evt) { }
    public void mouseReleased(MouseEvent evt) { }
    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }

    public void mouseClicked(MouseEvent evt) {
        // Right and middle clicks are ignored in both the header and the body.
        if (! SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }
        if (evt.getSource() == tbl.getTableHeader()) {
            // click in the table header
            int col = tbl.columnAtPoint(new Point(evt.getX(), evt.getY()));
            
            // Columns can be dragged to another place, so the view column is turned into the model's
            this.sortModel(tbl.convertColumnIndexToModel(col));
        } else {
            // normal click
            if (evt.getClickCount() == 2) {
                // double click
                this.handleDoubleClick();
            }
        }
    }
    
    /**
     * Opens the selected row only when its inode is a directory; the new node takes currentNode as
     * parent and replaces the view, which also notifies listeners.
     */
    protected void handleDoubleClick() {
        int row = tbl.getSelectedRow();
        if (row == -1) {
            return;
        }
        // The selected view row is used directly as an index into fileNameList, which matches
        // because sorting reorders the list itself rather than the view.
        Inode inode = (Inode) inodeMap.get(fileNameList.get(row));

        // directories only
        if ((inode.getMode() & Inode.FILETYPE_MASK) == Inode.DIRECTORY_MODE) {
            // Any failure to load the directory leaves the current view as it was, and is shown.
            try {
                Directory dir = (Directory) fs.getObject(inode);
                FsObjectTreeNode fsn = new FsObjectTreeNode(fs,currentNode, dir,
                        inode, (String) fileNameList.get(row));
                setFsObjectNode(fsn);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, fileNameList.get(row) + ": " + ex.getMessage(),
                        "Cannot open directory", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    /**
     * Returns null when nothing is selected; otherwise loads the object for the selected row's
     * inode, passing on any IOException or FsException from the filesystem.
     */
    public FsObject getSelectedFsObject() throws IOException, FsException {
        int row = tbl.getSelectedRow();
        if (row == -1) {
            return null;
        }
        Inode inode = (Inode) inodeMap.get(fileNameList.get(row));
        return fs.getObject(inode);
    }
    
    public String getSelectedFilename() {
        int row = tbl.getSelectedRow();
        if (row == -1) {
            return null;
        }
        return (String) fileNameList.get(row);
    }
    
    public JTable getTable() {
        return tbl;
    }

    public FsObjectTreeNode getFsObjectNode() {
        return currentNode;
    }

    /**
     * Order matters: currentNode is set and the rows refilled before listeners run, so a listener
     * reading getFsObjectNode or the table sees the new directory.
     */
    public void setFsObjectNode(FsObjectTreeNode node) {
        currentNode = node;
        this.setData(node.getChildList(), node.getInodeMap());
        fireActionEvent();
    }
    
    protected void fireActionEvent() {
        ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cmd");

        // The Vector's own locking does not cover iteration, so the loop holds its monitor;
        // addActionListener from another thread waits until every listener has run.
        synchronized (actionListeners) {
            Iterator itr = actionListeners.iterator();

            while (itr.hasNext()) {
                ActionListener al = (ActionListener) itr.next();

                al.actionPerformed(evt);
            }
        }
    }
    
    public void addActionListener(ActionListener al) {
        synchronized (actionListeners) {
            actionListeners.add(al);
        }
    }
    
    /**
     * Empties and refills the existing list and map rather than assigning new ones, since the
     * model was built over these objects; entries are copied in, so later changes to the node's
     * own list do not show until the next call.
     */
    protected void setData(List nameList, Map iMap) {
        while (fileNameList.size() != 0) {
            fileNameList.remove(0);
        }
        fileNameList.addAll(nameList);
        inodeMap.clear();
        inodeMap.putAll(iMap);
        
        ((AbstractTableModel) tbl.getModel()).fireTableDataChanged();
    }
    
    /**
     * Sorts rows ascending by the given model column by reordering fileNameList, and every header
     * click sorts ascending again. Collections.sort is stable, so rows with equal values keep
     * their previous order; sorting by name and then by mode groups the types with names still in
     * order inside each group.
     */
    protected void sortModel(final int col) {
        Collections.sort(fileNameList, new Comparator() {
            public int compare(Object o1, Object o2) {
                String name1 = (String) o1;
                String name2 = (String) o2;
                
                Comparable cell1 = (Comparable) ((InodeTableModel) model).cellFromName(name1, col);
                Comparable cell2 = (Comparable) ((InodeTableModel) model).cellFromName(name2, col);
                
                // Every cell value in the column must be Comparable and non-null, or compareTo
                // throws out of the sort.
                return cell1.compareTo(cell2);
            }
        });
        ((AbstractTableModel) model).fireTableDataChanged();
        ((AbstractTableModel) model).fireTableChanged(new TableModelEvent(model));
    }

    /**
     * Colours the name text by the file type found in the row's mode column, matching the colours
     * FsTreeRenderer uses for tree nodes.
     */
    static class NameColumnRenderer extends DefaultTableCellRenderer {
        
        private final InodeTablePanel panel;
        
        NameColumnRenderer(InodeTablePanel panel) {
            this.panel = panel;
        }
        
        /**
         * {@inheritDoc}
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            TableModel model = table.getModel();
            // The mode comes from model column 1 of the same row, not from value, so that column
            // must hold an Integer.
            int mode = ((Integer) model.getValueAt(row, 1)).intValue();

            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table,
                                                                      value,
                                                                      isSelected,
                                                                      hasFocus,
                                                                      row,
                                                                      column);

            // Overrides the foreground the superclass just set, so names of files with no matching
            // type are drawn black even in selected rows.
            lbl.setForeground(Color.black);
            if ((mode & Inode.FILETYPE_MASK) == Inode.CHARDEV_MODE) {
                lbl.setForeground(Color.red);
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.BLOCKDEV_MODE) {
                lbl.setForeground(Color.red.darker());
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.FIFO_MODE) {
                lbl.setForeground(Color.green);
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.DIRECTORY_MODE) {
                lbl.setForeground(Color.blue);
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.SOCKET_MODE) {
                lbl.setForeground(Color.orange);
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.SYMLINK_MODE) {
                lbl.setForeground(Color.cyan);
            }

            return lbl;
        }
        
    }

    /**
     * Formats the mode as an ls-style string: one type character, then three rwx triplets for
     * owner, group and other.
     */
    static class ModeColumnRenderer extends DefaultTableCellRenderer {
        
        private final InodeTablePanel panel;
        
        ModeColumnRenderer(InodeTablePanel panel) {
            this.panel = panel;
        }
        
        /**
         * {@inheritDoc}
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            TableModel model = table.getModel();
            int mode = ((Integer) model.getValueAt(row, 1)).intValue();
            String modestr = "";

            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table,
                                                                      value,
                                                                      isSelected,
                                                                      hasFocus,
                                                                      row,
                                                                      column);

            // set the type char
            modestr = "-";
            
            // The type character stays "-" unless the masked type matches one of the constants
            // below.
            if ((mode & Inode.FILETYPE_MASK) == Inode.CHARDEV_MODE) {
                modestr = "c";
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.BLOCKDEV_MODE) {
                modestr = "b";
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.FIFO_MODE) {
                modestr = "p";
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.DIRECTORY_MODE) {
                modestr = "d";
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.SOCKET_MODE) {
                modestr = "s";
            }
            if ((mode & Inode.FILETYPE_MASK) == Inode.SYMLINK_MODE) {
                modestr = "l";
            }
            // Octal 0400, 0200 and 0100, the owner's read, write and execute bits; each round
            // shifts them right three places to test group, then other.
            int rd = 256;
            int wr = 128;
            int ex = 64;

            // owner, group, other
            for (int i = 0; i < 3; i++) {
                // Example: permission bits 0754 give "rwx", "r-x" and "r--", so a regular file
                // shows "-rwxr-xr--"; only these nine bits are tested, so bits such as setuid
                // never appear in the text.
                if ((mode & rd) != 0) { 
                    modestr += "r";
                } else {
                    modestr += "-";
                }
                if ((mode & wr) != 0) { 
                    modestr += "w";
                } else {
                    modestr += "-";
                }
                if ((mode & ex) != 0) { 
                    modestr += "x"; 
                } else {
                    modestr += "-";
                }
                rd >>= 3;
                wr >>= 3;
                ex >>= 3;
            }

            lbl.setText(modestr);
            // The tooltip carries the full mode in octal with a leading zero, e.g. decimal 420
            // shows as "0644".
            lbl.setToolTipText("0" + Integer.toOctalString(mode));

            return lbl;
        }
        
    }
    
    /**
     * Right-aligns the size column and, for character and block devices, shows "major, minor" in
     * place of the size.
     */
    static class SizeColumnRenderer extends DefaultTableCellRenderer {
        
        private final InodeTablePanel panel;
        
        SizeColumnRenderer(InodeTablePanel panel) {
            this.panel = panel;
        }
        
        /**
         * {@inheritDoc}
         */
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            TableModel model = table.getModel();
            int mode = ((Integer) model.getValueAt(row, 1)).intValue();
            // Column 5 must hold a Long; it is read for every row, even devices, whose size is
            // then not shown.
            long size = ((Long) model.getValueAt(row, 5)).longValue();

            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table,
                                                                      value,
                                                                      isSelected,
                                                                      hasFocus,
                                                                      row,
                                                                      column);

            // The alignment stays set on this label, which this renderer only ever uses for the
            // size column.
            lbl.setHorizontalAlignment(SwingConstants.RIGHT);
            // devices show major, minor instead of a size
            if ((mode & Inode.FILETYPE_MASK) == Inode.CHARDEV_MODE
                    || (mode & Inode.FILETYPE_MASK) == Inode.BLOCKDEV_MODE) {
                try {
                    // Looks up the inode through the panel's list by view row and loads the device
                    // object on every repaint of the cell; for major 8 and minor 1 the text
                    // becomes "8, 1".
                    Inode inode = (Inode) panel.inodeMap.get(panel.fileNameList.get(row));
                    Device dev = (Device) panel.fs.getObject(inode);

                    String devstr = Integer.toString(dev.getMajor()) + ", " + 
                                    Integer.toString(dev.getMinor());

                    lbl.setText(devstr);
                } catch (Exception ex) {
                    // Any failure, including an unset filesystem or an object that is not a
                    // Device, is shown in the cell as the exception class and message instead of
                    // escaping from painting.
                    lbl.setText(ex.getClass().getName() + ": " + ex.getMessage());
                }
            } else {
                lbl.setText(Long.toString(size));
            }

            return lbl;
        }
        
    }


}
