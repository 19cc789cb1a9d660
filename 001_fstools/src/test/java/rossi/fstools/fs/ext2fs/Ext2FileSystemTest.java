package rossi.fstools.fs.ext2fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static rossi.fstools.Fixtures.object;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import rossi.fstools.FileSystemCases;
import rossi.fstools.Fixtures;
import rossi.fstools.fs.Device;
import rossi.fstools.fs.Directory;
import rossi.fstools.fs.FileSystem;
import rossi.fstools.fs.FsException;

public class Ext2FileSystemTest extends FileSystemCases {

    protected FileSystem open() throws Exception {
        Ext2FileSystem ext2 = new Ext2FileSystem();
        ext2.open(Fixtures.reader("ext2.img"));
        return ext2;
    }

    protected int helloSlack() {
        return 1010;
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
        assertEquals(259, dev.getMajor());
        assertEquals(300, dev.getMinor());
    }

    @Test
    public void imageThatIsNotExt2IsRefused() throws Exception {
        try {
            new Ext2FileSystem().open(Fixtures.reader("reiser36.img"));
            fail("reiserfs opened as ext2");
        } catch (FsException expected) {
        }
    }

    @Test
    public void idsAndFragmentSizeUseTheirOwnFields() throws Exception {
        byte[] buffer = new byte[128];
        buffer[121] = (byte) 0x80; // uid high half 0x8000
        buffer[123] = (byte) 0xff; // gid high half 0xff00
        Ext2Inode inode = new Ext2Inode();
        inode.loadFromBuffer(buffer, 0);
        assertEquals(0x80000000L, inode.getUserId());
        assertEquals(0xff000000L, inode.getGroupId());

        Ext2SuperBlock sb = new Ext2SuperBlock();
        sb.setLogBlockSize(2);
        sb.setLogFragSize(0);
        assertEquals(1024, sb.getFragSize());
    }
}
