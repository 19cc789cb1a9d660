/*
 * Parses the four partition entries of the mbr.bin fixture sector and checks that a sector without
 * the 55 AA boot signature is refused with FsException.
 */
package rossi.fstools.partition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import rossi.fstools.Fixtures;
import rossi.fstools.fs.FsException;
import rossi.fstools.io.FileBlockReader;

public class PartitionTableTest {

    /**
     * Block 0 with a block size of 512 is the fixture's first sector; the reader is closed before
     * the bytes are returned.
     */
    private byte[] sector() throws Exception {
        FileBlockReader reader = Fixtures.reader("mbr.bin");
        reader.setBlockSize(512);
        byte[] sector = reader.getBlock(0);
        reader.close();
        return sector;
    }

    @Test
    public void readsTheFourEntriesAtAnyOffset() throws Exception {
        byte[] buffer = new byte[1024];
        // The sector is placed at offset 512 of a 1024-byte buffer, so the test passes only if
        // loadFromBuffer reads relative to the given offset and not from 0.
        System.arraycopy(sector(), 0, buffer, 512, 512);
        PartitionTable table = new PartitionTable();
        table.loadFromBuffer(buffer, 512);

        Partition[] p = table.getPartitions();
        // The first entry is flagged bootable with 0x80, and the second starts at 22528 = 2048 +
        // 20480, right after the first; entries three and four are empty.
        assertEquals(0x80, p[0].getBootFlag());
        assertEquals(0x83, p[0].getType());
        assertEquals(2048, p[0].getFirstSector());
        assertEquals(20480, p[0].getSectorCount());
        assertEquals(0, p[1].getBootFlag());
        assertEquals(0x82, p[1].getType());
        assertEquals(22528, p[1].getFirstSector());
        assertEquals(40960, p[1].getSectorCount());
        assertEquals(0, p[2].getType());
        assertEquals(0, p[3].getSectorCount());
    }

    @Test
    public void sectorWithoutBootSignatureIsRefused() throws Exception {
        byte[] sector = sector();
        // Byte 511 is the second byte of the 55 AA signature, and zeroing it alone must make
        // loadFromBuffer throw.
        sector[511] = 0;
        try {
            new PartitionTable().loadFromBuffer(sector, 0);
            fail("sector without 55 AA accepted");
        } catch (FsException expected) {
        }
    }
}
