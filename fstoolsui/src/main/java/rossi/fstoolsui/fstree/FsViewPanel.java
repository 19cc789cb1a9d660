package rossi.fstoolsui.fstree;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import rossi.fstools.fs.Directory;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.Inode;

/**
 * The image's directory tree beside the table of one directory. Both always show the same
 * directory: selecting one in the tree shows it in the table, and a directory that the table
 * opens is selected in the tree.
 */
public class FsViewPanel extends JPanel implements TreeSelectionListener, ActionListener {

    protected JTree tree;
    protected InodeTablePanel table;

    public FsViewPanel() {
        initialize();
    }

    protected void initialize() {
        tree = new JTree(new DefaultTreeModel(null));
        tree.setCellRenderer(new FsTreeRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(this);

        table = new InodeTablePanel();
        table.addActionListener(this);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), table);
        split.setDividerLocation(250);

        setLayout(new BorderLayout());
        add(split, BorderLayout.CENTER);
    }

    /**
     * Shows the root directory of fs in the tree and the table.
     */
    public void setFileSystem(FileSystem fs) throws FsException, IOException {
        Inode inode = fs.getInode(fs.getRootDir());
        FsObjectTreeNode root = new FsObjectTreeNode(fs, null, fs.getObject(inode), inode, "/");

        table.setFileSystem(fs);
        tree.setModel(new DefaultTreeModel(root));
        tree.setSelectionPath(new TreePath(root));
    }

    /**
     * A directory selected in the tree is shown in the table.
     */
    public void valueChanged(TreeSelectionEvent evt) {
        FsObjectTreeNode node = (FsObjectTreeNode) tree.getLastSelectedPathComponent();
        if (node != null && node.getFsObject() instanceof Directory && node != table.getFsObjectNode()) {
            table.setFsObjectNode(node);
        }
    }

    /**
     * The table shows another directory: select the tree's node of the same path.
     */
    public void actionPerformed(ActionEvent evt) {
        Vector names = new Vector();
        for (FsObjectTreeNode n = table.getFsObjectNode(); n.getParent() != null;
             n = (FsObjectTreeNode) n.getParent()) {
            names.add(0, n.getName());
        }

        FsObjectTreeNode node = (FsObjectTreeNode) tree.getModel().getRoot();
        TreePath path = new TreePath(node);
        for (int i = 0; i < names.size(); i++) {
            for (int j = 0; j < node.getChildCount(); j++) {
                FsObjectTreeNode child = (FsObjectTreeNode) node.getChildAt(j);
                if (child.getName().equals(names.get(i))) {
                    node = child;
                    break;
                }
            }
            path = path.pathByAddingChild(node);
        }

        if (!path.equals(tree.getSelectionPath())) {
            tree.setSelectionPath(path);
            tree.scrollPathToVisible(path);
        }
    }
}
