package rossi.fstoolsui.fstree;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.Inode;

/**
 * Rows are the names of nameList, in its order; each row's cells come from the Inode that
 * inodeMap holds for its name. Both are shared with InodeTablePanel, which refills them in place.
 */
public class InodeTableModel extends AbstractTableModel {

    protected static final String[] COLUMN_NAMES = {"Name", "Mode", "Links", "UID", "GID", "Size",
                                                    "Accessed", "Modified", "Changed"};

    protected List nameList;
    protected Map inodeMap;
    protected FileSystem fs = null;

    public InodeTableModel(List nameList, Map inodeMap) {
        this.nameList = nameList;
        this.inodeMap = inodeMap;
    }

    public FileSystem getFileSystem() {
        return fs;
    }

    public void setFileSystem(FileSystem aFs) {
        this.fs = aFs;
    }

    public int getRowCount() {
        return nameList.size();
    }

    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    public Object getValueAt(int row, int col) {
        return cellFromName((String) nameList.get(row), col);
    }

    /**
     * The cell of the row of the given name: the name, the mode as an Integer, counts, ids and the
     * size as Longs, and the three times (seconds on disk) as Dates.
     */
    public Object cellFromName(String name, int col) {
        Inode inode = (Inode) inodeMap.get(name);

        switch (col) {
            case 0:
                return name;
            case 1:
                return Integer.valueOf(inode.getMode());
            case 2:
                return Long.valueOf(inode.getNumLinks());
            case 3:
                return Long.valueOf(inode.getUserId());
            case 4:
                return Long.valueOf(inode.getGroupId());
            case 5:
                return Long.valueOf(inode.getSize());
            case 6:
                return new Date(inode.getAccessTime() * 1000);
            case 7:
                return new Date(inode.getModifyTime() * 1000);
            default:
                return new Date(inode.getChangedTime() * 1000);
        }
    }
}
