/*
 * Runs the shared cases on the reiserfs 3.6 fixture and adds its own root listing, a format 3.5
 * image, refusal of an ext2 image, and a check that an internal node decodes the same at any
 * offset in its buffer. helloSlack is 2 because hello.txt's 14 bytes sit in an item of 16 bytes.
 */
package rossi.fstools.fs.reiserfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import rossi.fstools.FileSystemCases;
import rossi.fstools.Fixtures;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.fs.Inode;
import rossi.fstools.io.BlockReader;

public class ReiserFileSystemTest extends FileSystemCases {

    protected FileSystem open() throws Exception {
        ReiserFileSystem reiser = new ReiserFileSystem();
        reiser.open(Fixtures.reader("reiser36.img"));
        return reiser;
    }

    protected int helloSlack() {
        return 2;
    }

    @Test
    public void rootListsEveryEntry() throws Exception {
        Directory root = (Directory) fs.getObject(fs.getInode(fs.getRootDir()));
        // Unlike the ext2 root, this one holds .reiserfs_priv and has no lost+found or bigdev.
        assertEquals(new TreeSet(Arrays.asList(".", "..", ".reiserfs_priv", "big.bin", "hello.txt",
                "link_short", "link_long", "fifo", "sock", "null", "sda", "many", "sub")),
                new TreeSet(root.getInodePtrMap().keySet()));
    }

    @Test
    public void format35RootHoldsDotAndDotDot() throws Exception {
        ReiserFileSystem reiser = new ReiserFileSystem();
        reiser.open(Fixtures.reader("reiser35.img"));
        Inode inode = reiser.getInode(reiser.getRootDir());
        // Octal 040755 is a directory with rwxr-xr-x permissions.
        assertEquals(040755, inode.getMode());
        Directory root = (Directory) reiser.getObject(inode);
        assertEquals(new TreeSet(Arrays.asList(".", "..")), new TreeSet(root.getInodePtrMap().keySet()));
        reiser.close();
    }

    @Test
    public void imageThatIsNotReiserfsIsRefused() throws Exception {
        try {
            new ReiserFileSystem().open(Fixtures.reader("ext2.img"));
            fail("ext2 opened as reiserfs");
        } catch (FsException expected) {
        }
    }

    @Test
    public void internalNodeLoadsAtAnOffsetInItsBuffer() throws Exception {
        BlockReader reader = Fixtures.reader("reiser36.img");
        // open returns the superblock it read, and the cast reaches its root block number.
        ReiserSuperBlock sb = (ReiserSuperBlock) new ReiserFileSystem().open(reader);
        int root = (int) sb.getRootBlock();
        byte[] block = reader.getBlock(root);
        // Placing the same block 100 bytes into a larger buffer shows whether fields are read
        // relative to the offset argument rather than from position 0.
        byte[] buffer = new byte[block.length + 100];
        System.arraycopy(block, 0, buffer, 100, block.length);

        InternalNode atZero = (InternalNode) FBlock.createFromBuffer(sb, root, block, 0);
        InternalNode atOffset = (InternalNode) FBlock.createFromBuffer(sb, root, buffer, 100);
        assertEquals(atZero.getPtrs().length, atOffset.getPtrs().length);
        assertEquals(atZero.getPtrs()[1].getBlockNumber(), atOffset.getPtrs()[1].getBlockNumber());
        // The buffer is 100 bytes longer, so a free-space length taken from the buffer's length
        // instead of the block's would differ here.
        assertEquals(atZero.getFreeSpaceData().length, atOffset.getFreeSpaceData().length);
        reader.close();
    }
}
