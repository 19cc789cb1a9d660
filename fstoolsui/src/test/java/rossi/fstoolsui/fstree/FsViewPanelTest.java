/*
 * Builds an FsViewPanel on fixture images opened through FsViewFrame.open, as main does but
 * without a frame. It checks the root listing, the sync between tree and table in both directions,
 * sorting by a header click, the renderers, a reiserfs image, and refusal of a file that is no
 * image. The helpers read rows through the JTable, so they see view order after sorting or column
 * moves.
 */
package rossi.fstoolsui.fstree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import rossi.fstools.Fixtures;
import rossi.fstools.fs.FsException;

/**
 * The viewer's panel on the fixture images, opened as the program opens them (headless).
 */
public class FsViewPanelTest {
    private FsViewPanel panel;

    @Before
    public void setUp() throws Exception {
        panel = show("ext2.img");
    }

    private FsViewPanel show(String image) throws Exception {
        FsViewPanel p = new FsViewPanel();
        p.setFileSystem(FsViewFrame.open(Fixtures.path(image)));
        return p;
    }

    /**
     * Reads view column 0, which stays Name in these tests because only the Size column is moved.
     */
    private List names(FsViewPanel p) {
        JTable t = p.table.getTable();
        List names = new ArrayList();
        for (int row = 0; row < t.getRowCount(); row++) {
            names.add(t.getValueAt(row, 0));
        }
        return names;
    }

    /**
     * Selects the named row and calls handleDoubleClick directly instead of sending a mouse event.
     */
    private void openRow(String name) {
        int row = names(panel).indexOf(name);
        panel.table.getTable().setRowSelectionInterval(row, row);
        panel.table.handleDoubleClick();
    }

    private FsObjectTreeNode rootChild(String name) {
        FsObjectTreeNode root = (FsObjectTreeNode) panel.tree.getModel().getRoot();
        // Uses the position in getChildList as the child index, which matches only while every
        // entry got a node; getChildren skips entries whose object cannot be read.
        return (FsObjectTreeNode) root.getChildAt(root.getChildList().indexOf(name));
    }

    private String tableText(String name, int col) {
        JTable t = panel.table.getTable();
        int row = names(panel).indexOf(name);
        // Goes through the table's renderer, so the text is what is shown and not the model value,
        // such as the Integer mode.
        return ((JLabel) t.getCellRenderer(row, col).getTableCellRendererComponent(t,
                t.getValueAt(row, col), false, false, row, col)).getText();
    }

    @Test
    public void rootEntriesFillTheTable() {
        assertEquals(Arrays.asList("big.bin", "bigdev", "fifo", "hello.txt", "link_long", "link_short",
                "lost+found", "many", "null", "sda", "sock", "sub"), names(panel));
        // setFileSystem selects the root node, whose path prints as "[/]".
        assertEquals("[/]", panel.tree.getSelectionPath().toString());
    }

    @Test
    public void selectingADirectoryInTheTreeListsIt() {
        FsObjectTreeNode sub = rootChild("sub");
        // Selecting the path from the root to sub makes valueChanged load sub into the table.
        panel.tree.setSelectionPath(new TreePath(new Object[] {sub.getParent(), sub}));
        assertEquals(Arrays.asList("dir"), names(panel));
    }

    @Test
    public void doubleClickOpensADirectoryAndSelectsItInTheTree() {
        // A double click goes from the table through actionPerformed to the tree, and the
        // selection follows it one level at a time.
        openRow("sub");
        assertEquals(Arrays.asList("dir"), names(panel));
        assertEquals("[/, sub]", panel.tree.getSelectionPath().toString());
        openRow("dir");
        assertEquals(Arrays.asList("nested.txt"), names(panel));
        assertEquals("[/, sub, dir]", panel.tree.getSelectionPath().toString());
    }

    @Test
    public void sortingOnSizeOrdersTheRows() {
        JTable t = panel.table.getTable();
        // After the move, Size sits in view column 1; the click lands 5 pixels inside that header
        // cell.
        t.moveColumn(5, 1); // the Size header dragged next to Name, then clicked
        panel.table.mouseClicked(new MouseEvent(t.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0,
                t.getCellRect(0, 1, true).x + 5, 5, 1, false, MouseEvent.BUTTON1));
        for (int row = 1; row < t.getRowCount(); row++) {
            assertTrue(((Long) t.getValueAt(row - 1, 1)).longValue() <= ((Long) t.getValueAt(row, 1)).longValue());
        }
        // Sizes ascend down the rows, so big.bin, the largest file, ends up last.
        assertEquals("big.bin", t.getValueAt(t.getRowCount() - 1, 0));
    }

    @Test
    public void renderersShowModeDeviceNumbersAndLinkTarget() {
        assertEquals("-rw-r-----", tableText("hello.txt", 1));
        // In the Size column, the device node null shows its device numbers instead of a size.
        assertEquals("1, 3", tableText("null", 5));
        // The tree renderer adds the target to a symbolic link's name.
        JLabel link = (JLabel) panel.tree.getCellRenderer().getTreeCellRendererComponent(panel.tree,
                rootChild("link_short"), false, false, true, 0, false);
        assertEquals("link_short -> hello.txt", link.getText());
    }

    @Test
    public void reiserfsImageRootIsListed() throws Exception {
        // The reiserfs root has .reiserfs_priv, which sorts first because '.' precedes letters in
        // String order, and it has no lost+found or bigdev.
        assertEquals(Arrays.asList(".reiserfs_priv", "big.bin", "fifo", "hello.txt", "link_long", "link_short",
                "many", "null", "sda", "sock", "sub"), names(show("reiser36.img")));
    }

    @Test
    public void fileThatIsNoImageIsRefused() throws Exception {
        try {
            // mbr.bin fails both the ext2 and reiserfs attempts, so open throws FsException.
            FsViewFrame.open(Fixtures.path("mbr.bin"));
            fail("mbr.bin opened as an image");
        } catch (FsException expected) {
        }
    }
}
