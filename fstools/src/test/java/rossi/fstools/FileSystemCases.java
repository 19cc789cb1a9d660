/*
 * Abstract JUnit base that runs the same checks against any file system. JUnit's @Before and
 * @After give each test a fresh file system from open() and close it afterwards. Tests walk paths
 * from the root with the Fixtures helpers and compare stat data, file bytes, symlink targets,
 * device numbers, object kinds and directory listings against one fixture tree. A subclass
 * supplies open() and helloSlack(), the one expected value that differs between formats, and can
 * add tests that use the same fs.
 */
package rossi.fstools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static rossi.fstools.Fixtures.contents;
import static rossi.fstools.Fixtures.lookup;
import static rossi.fstools.Fixtures.object;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import rossi.fstools.fs.Device;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.Fifo;
import rossi.fstools.fs.File;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.Inode;
import rossi.fstools.fs.Socket;
import rossi.fstools.fs.SymLink;

/**
 * The tree that the ext2 and reiserfs 3.6 fixtures share, read through each file system.
 */
public abstract class FileSystemCases {
    /**
     * Replaced before each test and closed after it.
     */
    protected FileSystem fs;

    protected abstract FileSystem open() throws Exception;

    /** Bytes left in hello.txt's block (ext2) or item (reiserfs) past its 14 bytes */
    protected abstract int helloSlack();

    @Before
    public void setUp() throws Exception {
        fs = open();
    }

    @After
    public void tearDown() throws Exception {
        fs.close();
    }

    @Test
    public void helloTxtHasItsStatDataContentsAndSlack() throws Exception {
        Inode inode = lookup(fs, "hello.txt");
        // Octal 0100640 is a regular file (0100000) with rw-r----- permissions.
        assertEquals(0100640, inode.getMode());
        assertEquals(1000, inode.getUserId());
        assertEquals(100, inode.getGroupId());
        assertEquals(14, inode.getSize());
        assertEquals(1577934245L, inode.getModifyTime());
        File file = (File) fs.getObject(inode);
        assertEquals("Hello, world!\n", new String(file.getData().readAllBytes(), "ISO-8859-1"));
        // On ext2 with 1024-byte blocks this is 1024 - 14 = 1010.
        assertEquals(helloSlack(), file.getSlack().readAllBytes().length);
    }

    @Test
    public void bigBinIsReadWholeThroughItsBlockPointers() throws Exception {
        byte[] data = ((File) object(fs, "big.bin")).getData().readAllBytes();
        assertEquals(300000, data.length);
        for (int i = 0; i < data.length; i++) {
            // Expected byte i is (i * 7 + i / 251) mod 256, e.g. byte 251 is (1757 + 1) & 0xff =
            // 222.
            assertEquals("byte " + i, (byte) ((i * 7 + i / 251) & 0xff), data[i]);
        }
    }

    @Test
    public void symlinksGiveTheirTargets() throws Exception {
        assertEquals("hello.txt", ((SymLink) object(fs, "link_short")).getLink());
        // This target is 72 bytes, more than the 60 bytes of an ext2 inode's block pointer area.
        assertEquals("../../some/where/far/away/with/a/rather/long/path/name/to/the/target.txt",
                     ((SymLink) object(fs, "link_long")).getLink());
    }

    @Test
    public void devicesGiveTheirKindAndNumbers() throws Exception {
        Device nul = (Device) object(fs, "null");
        assertTrue(nul.isCharDev());
        assertFalse(nul.isBlockDev());
        assertEquals(1, nul.getMajor());
        assertEquals(3, nul.getMinor());
        Device sda = (Device) object(fs, "sda");
        assertTrue(sda.isBlockDev());
        assertEquals(8, sda.getMajor());
        assertEquals(0, sda.getMinor());
    }

    @Test
    public void fifoAndSocketAreTyped() throws Exception {
        assertTrue(object(fs, "fifo") instanceof Fifo);
        assertTrue(object(fs, "sock") instanceof Socket);
    }

    @Test
    public void nestedFileIsFoundThroughItsDirectories() throws Exception {
        assertEquals("nested file\n", contents(fs, "sub/dir/nested.txt"));
    }

    @Test
    public void manyListsEveryEntryWithItsFile() throws Exception {
        Map entries = ((Directory) object(fs, "many")).getInodePtrMap();
        // 150 files plus . and .. give 152 entries. At 40 bytes per ext2 record, the 150 files
        // alone take 6000 bytes, so they span several blocks.
        assertEquals(152, entries.size());
        for (int i = 0; i < 150; i++) {
            String name = String.format("file_%03d_with_a_longer_name.txt", i);
            assertEquals("entry " + i + "\n", contents(fs, "many/" + name));
        }
    }
}
