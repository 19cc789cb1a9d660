/*
 * Paints filesystem tree nodes with the default Swing look, then recolours FsObjectTreeNode labels
 * by the file-type bits of the node's mode and shows a symlink's target after its name.
 */
package rossi.fstoolsui.fstree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import rossi.fstools.fs.Inode;
import rossi.fstools.fs.SymLink;

/**
 * Tree cell renderer that colours nodes by file type and shows symlink targets.
 */
public class FsTreeRenderer extends DefaultTreeCellRenderer {
    
    public FsTreeRenderer() {
        super();
    }
   
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
                                                    boolean sel, boolean expanded, 
                                                    boolean leaf, int row, 
                                                    boolean hasFocus) {
        // The superclass call sets icon, text and selection colours first; the checks below only
        // replace the foreground, so a type colour also overrides the selection text colour.
        Component rend = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                                            row, hasFocus);

        // Only FsObjectTreeNode values get colours; other nodes keep the default look.
        if (value instanceof FsObjectTreeNode) {
            int mode = ((FsObjectTreeNode) value).getMode();
            JLabel lbl = (JLabel) rend;
            FsObjectTreeNode node = (FsObjectTreeNode) value;
            
            // Each check masks out the file-type field and compares it with one type constant; a
            // mode matching none of them, such as a regular file, keeps the default colour.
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
                // A node whose mode says symlink is assumed to carry a SymLink object; the label
                // becomes, for example, "lib -> usr/lib", with the name from the node and the
                // target from getLink.
                lbl.setText(node.getName() + " -> " + ((SymLink) node.getFsObject()).getLink());
                lbl.setForeground(Color.cyan);
            }
        }

        return rend;
    }

}
