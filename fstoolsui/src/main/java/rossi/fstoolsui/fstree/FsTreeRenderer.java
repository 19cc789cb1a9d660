package rossi.fstoolsui.fstree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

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
        Component rend = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                                                            row, hasFocus);

        // Only FsObjectTreeNode values get colours; other nodes keep the default look. The
        // file-type bits under mask 0xf000 follow the POSIX values: 0x2000 character device,
        // 0x6000 block device, 0x1000 FIFO, 0x4000 directory, 0xC000 socket, 0xA000 symlink.
        if (value instanceof FsObjectTreeNode) {
            int mode = ((FsObjectTreeNode) value).getMode();
            JLabel lbl = (JLabel) rend;
            FsObjectTreeNode node = (FsObjectTreeNode) value;
            
            // file type bits: 0xf000 mask
            if ((mode & 0xf000) == 8192) {
                lbl.setForeground(Color.red);
            }
            if ((mode & 0xf000) == 24576) {
                lbl.setForeground(Color.red.darker());
            }
            if ((mode & 0xf000) == 4096) {
                lbl.setForeground(Color.green);
            }
            if ((mode & 0xf000) == 16384) {
                lbl.setForeground(Color.blue);
            }
            if ((mode & 0xf000) == 49152) {
                lbl.setForeground(Color.orange);
            }
            if ((mode & 0xf000) == 40960) {
                // A node with symlink mode must hold a SymLink, or this cast throws. The label
                // reads "name -> target".
                lbl.setText(node.getName() + " -> " + ((SymLink) node.getFsObject()).getLink());
                lbl.setForeground(Color.cyan);
            }
        }

        return rend;
    }

}
