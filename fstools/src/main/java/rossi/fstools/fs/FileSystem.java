/*
 * Filesystem contract: open loads the superblock through a block reader, then inode pointers
 * resolve to inodes and inodes resolve to typed objects.
 */
package rossi.fstools.fs;

import java.io.IOException;

import rossi.fstools.io.BlockReader;

public interface FileSystem {
    public SuperBlock open(BlockReader br) throws FsException, IOException;
    public void close() throws IOException;
    public InodePtr getRootDir();
    public Inode getInode(InodePtr ptr) throws FsException, IOException;
    public FsObject getObject(Inode inode) throws FsException, IOException;
}
