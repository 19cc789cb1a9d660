package rossi.fstoolsui.fstree;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import rossi.fstools.fs.Directory;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.FsObject;
import rossi.fstools.fs.Inode;
import rossi.fstools.fs.InodePtr;

/**
 * Tree node of one file-system object. A directory reads its entries' names and inodes when the
 * node is made, and makes one child node per entry when the tree first asks for its children;
 * any other object is a leaf.
 */
public class FsObjectTreeNode implements TreeNode {

    protected FileSystem fs;
    protected FsObjectTreeNode parent;
    protected FsObject fsObject;
    protected Inode inode;
    protected String name;
    protected List childList;
    protected Map inodeMap;
    protected Vector children = null;

    public FsObjectTreeNode(FileSystem fs, FsObjectTreeNode parent, FsObject obj, Inode inode,
                            String name) throws FsException, IOException {
        this.fs = fs;
        this.parent = parent;
        this.fsObject = obj;
        this.inode = inode;
        this.name = name;

        childList = new Vector();
        inodeMap = new HashMap();
        if (obj instanceof Directory) {
            Map ptrMap = ((Directory) obj).getInodePtrMap();
            Iterator itr = ptrMap.keySet().iterator();

            while (itr.hasNext()) {
                String entry = (String) itr.next();
                if (!entry.equals(".") && !entry.equals("..")) {
                    childList.add(entry);
                    inodeMap.put(entry, fs.getInode((InodePtr) ptrMap.get(entry)));
                }
            }
            Collections.sort(childList);
        }
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return inode.getMode();
    }

    public FsObject getFsObject() {
        return fsObject;
    }

    /**
     * The names of a directory's entries, without . and .., in name order
     */
    public List getChildList() {
        return childList;
    }

    /**
     * Name to Inode of each entry of getChildList
     */
    public Map getInodeMap() {
        return inodeMap;
    }

    protected Vector getChildren() {
        if (children == null) {
            children = new Vector();
            for (int i = 0; i < childList.size(); i++) {
                String entry = (String) childList.get(i);
                Inode entryInode = (Inode) inodeMap.get(entry);
                // An entry whose object cannot be read gets no node; the table still lists it.
                try {
                    children.add(new FsObjectTreeNode(fs, this, fs.getObject(entryInode),
                                                      entryInode, entry));
                } catch (Exception ex) {
                }
            }
        }
        return children;
    }

    public TreeNode getChildAt(int childIndex) {
        return (TreeNode) getChildren().get(childIndex);
    }

    public int getChildCount() {
        return isLeaf() ? 0 : getChildren().size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return getChildren().indexOf(node);
    }

    public boolean getAllowsChildren() {
        return fsObject instanceof Directory;
    }

    public boolean isLeaf() {
        return !getAllowsChildren();
    }

    public Enumeration children() {
        return getChildren().elements();
    }

    public String toString() {
        return name;
    }
}
