/*
 * Runs the shared cases on the ext2 fixture and adds ext2-only checks, including two on altered
 * images. openPatched copies the fixture, overwrites bytes at a byte offset and opens the copy, so
 * the shared unpacked image stays unchanged for the other tests. Other tests decode structures
 * directly from buffers built in the test or from blocks read with a separate reader.
 */
package rossi.fstools.fs.ext2fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static rossi.fstools.Fixtures.lookup;
import static rossi.fstools.Fixtures.object;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import rossi.fstools.FileSystemCases;
import rossi.fstools.Fixtures;
import rossi.fstools.fs.Device;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.File;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;
import rossi.fstools.io.FileBlockReader;

public class Ext2FileSystemTest extends FileSystemCases {

    protected FileSystem open() throws Exception {
        Ext2FileSystem ext2 = new Ext2FileSystem();
        ext2.open(Fixtures.reader("ext2.img"));
        return ext2;
    }

    protected int helloSlack() {
        // A 1024-byte block minus the 14 bytes of hello.txt.
        return 1010;
    }

    /** A copy of ext2.img with the given bytes written at the given position, opened. */
    private Ext2FileSystem openPatched(long at, byte[] bytes) throws Exception {
        Path copy = Files.createTempFile("patched", ".img");
        copy.toFile().deleteOnExit();
        // A new copy is made per call because the fixture file is shared by every test in the run.
        Files.copy(Paths.get(Fixtures.path("ext2.img")), copy, StandardCopyOption.REPLACE_EXISTING);
        try (RandomAccessFile image = new RandomAccessFile(copy.toFile(), "rw")) {
            image.seek(at);
            image.write(bytes);
        }
        Ext2FileSystem ext2 = new Ext2FileSystem();
        ext2.open(new FileBlockReader(copy.toString()));
        return ext2;
    }

    @Test
    public void deletedEntryThatStartsABlockIsNotListed() throws Exception {
        // Direct block 1 is the directory's second block, and its first entry starts at byte 0 of
        // that block.
        int block = (int) ((Ext2Inode) lookup(fs, "many")).getDirectBlock(1);
        FileBlockReader reader = Fixtures.reader("ext2.img");
        DirEntry first = new DirEntry();
        // The entry's name is read from the unaltered image so it can be looked for after the
        // patch.
        first.loadFromBuffer(reader.getBlock(block), 0);
        reader.close();

        // Deleting the first entry of a block leaves its name with inode 0
        Ext2FileSystem deleted = openPatched(block * 1024L, new byte[4]);
        Map entries = ((Directory) object(deleted, "many")).getInodePtrMap();
        // 152 entries minus the zeroed one leaves 151.
        assertEquals(151, entries.size());
        assertFalse(entries.containsKey(first.getName()));
        deleted.close();
    }

    @Test
    public void holesInASparseFileReadAsZeros() throws Exception {
        byte[] bootBlock = new byte[1024];
        Arrays.fill(bootBlock, (byte) 0x55);
        // Filling block 0 with 0x55 means a hole read from block 0 of the image would show 0x55
        // instead of zeros.
        Ext2FileSystem sparse = openPatched(0, bootBlock);
        Ext2Inode inode = (Ext2Inode) lookup(sparse, "big.bin");
        // Only the loaded inode is changed, not the image, so the holes exist just for this read.
        inode.getDirectBlocks()[3] = 0; // a hole over block 3
        inode.setIndirectBlock(0);      // and over blocks 12 to 267

        byte[] data = ((File) sparse.getObject(inode)).getData().readAllBytes();
        assertEquals(300000, data.length);
        for (int i = 0; i < data.length; i++) {
            int block = i / 1024;
            // With 1024-byte blocks and 256 four-byte numbers per indirect block, the indirect
            // block maps file blocks 12 to 267. For example, byte 12288 is in block 12, inside the
            // hole.
            boolean hole = block == 3 || (block >= 12 && block < 268);
            assertEquals("byte " + i, hole ? 0 : (byte) ((i * 7 + i / 251) & 0xff), data[i]);
        }
        sparse.close();
    }

    @Test
    public void rootListsEveryEntry() throws Exception {
        Directory root = (Directory) fs.getObject(fs.getInode(fs.getRootDir()));
        assertEquals(new TreeSet(Arrays.asList(".", "..", "lost+found", "big.bin", "hello.txt",
                "link_short", "link_long", "fifo", "sock", "null", "sda", "bigdev", "many", "sub")),
                new TreeSet(root.getInodePtrMap().keySet()));
    }

    @Test
    public void deviceInNewEncodingGivesLargeNumbers() throws Exception {
        Device dev = (Device) object(fs, "bigdev");
        // Both 259 and 300 exceed 255, which is as much as the old 8-bit major and minor fields
        // can hold.
        assertEquals(259, dev.getMajor());
        assertEquals(300, dev.getMinor());
    }

    @Test
    public void imageThatIsNotExt2IsRefused() throws Exception {
        try {
            // open must reject the reiserfs image with FsException; returning normally reaches
            // fail.
            new Ext2FileSystem().open(Fixtures.reader("reiser36.img"));
            fail("reiserfs opened as ext2");
        } catch (FsException expected) {
        }
    }

    @Test
    public void idsAndFragmentSizeUseTheirOwnFields() throws Exception {
        byte[] buffer = new byte[128];
        // Ext2 inode bytes 120 to 123 hold the high 16 bits of uid and gid. With zero low halves,
        // 0x8000 gives uid 0x80000000, which stays positive only as a long.
        buffer[121] = (byte) 0x80; // uid high half 0x8000
        buffer[123] = (byte) 0xff; // gid high half 0xff00
        Ext2Inode inode = new Ext2Inode();
        inode.loadFromBuffer(buffer, 0);
        assertEquals(0x80000000L, inode.getUserId());
        assertEquals(0xff000000L, inode.getGroupId());

        Ext2SuperBlock sb = new Ext2SuperBlock();
        sb.setLogBlockSize(2);
        sb.setLogFragSize(0);
        // The fragment size is 1024 << logFragSize, giving 1024 here even though the block size is
        // 1024 << 2 = 4096.
        assertEquals(1024, sb.getFragSize());
    }
}
