package rossi.fstools.fs.ext2fs;

import java.nio.charset.StandardCharsets;

import rossi.fstools.fs.SymLink;

/**
 * A symlink with no data block: the target is stored in the inode's block pointer area.
 */
public class Ext2FastSymLink implements SymLink {
    protected String link;

    public Ext2FastSymLink (Ext2Inode inode) {
        link = new String(inode.getBlockData(), 0, (int)inode.getSize(), StandardCharsets.ISO_8859_1);
    }

    public String getLink() {
        return link;
    }
}
