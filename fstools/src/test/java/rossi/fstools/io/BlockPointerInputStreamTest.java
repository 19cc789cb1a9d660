/*
 * Reads a 100-byte extent that starts 1000 bytes into block 1 of the ext2 fixture, and checks that
 * the stream carries on into block 2 and then stays at end of stream.
 */
package rossi.fstools.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import rossi.fstools.Fixtures;

public class BlockPointerInputStreamTest {

    /**
     * The timeout fails the test if the stream never reaches its end.
     */
    @Test(timeout = 10000)
    public void extentFromInsideABlockReadsOnIntoTheNextThenStaysAtItsEnd() throws Exception {
        FileBlockReader reader = Fixtures.reader("ext2.img");
        byte[] expected = new byte[100];
        // With 1024-byte blocks, bytes 1000 to 1023 of block 1 give the first 24 bytes, and the
        // first 76 bytes of block 2 give the rest.
        System.arraycopy(reader.getBlock(1), 1000, expected, 0, 24);
        System.arraycopy(reader.getBlock(2), 0, expected, 24, 76);

        BlockPointer bp = new BlockPointer();
        bp.setBlockNum(1);
        bp.setOffset(1000);
        bp.setLength(100);
        bp.setBlockSize(1024);
        BlockPointerInputStream in = new BlockPointerInputStream(reader, Arrays.asList(bp));
        assertArrayEquals(expected, in.readAllBytes());
        // A read after readAllBytes must still return -1.
        assertEquals(-1, in.read());
        reader.close();
    }
}
