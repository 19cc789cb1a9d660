/*
 * Reads fixed-size blocks by number; ReiserFileSystem resets the block size after reading the
 * superblock.
 */
package rossi.fstools.io;

import java.io.IOException;

public interface BlockReader {

	public byte[] getBlock(int blockNum) throws IOException;

	public int getBlockSize();

	public void setBlockSize(int blockSize);

	public void close() throws IOException;
}
