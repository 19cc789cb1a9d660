package rossi.fstools.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides a mechanism to read a stream of bytes given a block list
 * and a specified blockreader
 */
public class BlockPointerInputStream extends InputStream {

	protected List blocks;

	protected BlockReader reader;

	protected int currentBlock;

	protected int currentBlockNum;

	protected int currentOffset;

	protected int bufferHead;

	protected byte[] currentBuffer;

	protected boolean isEOF = false;

	/**
	 * Create a new instance of the InputStream, using the specified reader and
	 * the specified block list
	 * 
	 * @param reader
	 *          the BlockReader
	 * @param blockList
	 *          the list of blocks
	 */
	public BlockPointerInputStream(BlockReader reader, List blockList) {
		this.reader = reader;
		this.blocks = blockList;
		currentBlock = 0;
		currentOffset = 0;
	}

	public Iterator getBlocks() {
		return blocks.iterator();
	}

	/**
	 * Read into the specified buffer, in the range offset .. offset+len;
	 * starting at the current stream position
	 * 
	 * @param buffer
	 *          buffer to read into
	 * @param offset
	 *          offset in the buffer to copy into
	 * @param len
	 *          size to read
	 * @return the number of bytes read
	 */
	public synchronized int read(byte[] buffer, int offset, int len)
			throws IOException {
		if (isEOF) {
			return -1;
		}

		if (currentBlock == blocks.size()) {
			// end of file.
			isEOF = true;
			return -1;
		}

		BlockPointer bp = (BlockPointer) blocks.get(currentBlock);
		int blockSize = bp.getBlockSize();
		if (blockSize <= 0) {
			throw new IOException("Invalid block size");
		}
		if (bp.getLength() < 0) {
			throw new IOException("Invalid block length");
		}
		// The extent starts bp.getOffset bytes into its first block, so every position in it is
		// shifted by that many bytes.
		int blocknum = (currentOffset + bp.getOffset()) / blockSize;

		if (currentBuffer == null || blocknum != currentBlockNum) {
			if (reader.getBlockSize() != blockSize) {
				throw new IOException("Block size mismatch");
			}
			int blockno = bp.getBlockNum() + blocknum;
			// Block 0 holds no file data on ext2 or reiserfs: a pointer to it is a hole, read as
			// zeros.
			currentBuffer = (blockno == 0) ? new byte[blockSize] : reader.getBlock(blockno);
			currentBlockNum = blocknum;
			int head = bp.getOffset();
			if (head < 0 || head >= blockSize) {
				currentBuffer = null;
				throw new IOException("Invalid block offset");
			}
			bufferHead = head;
			if (currentBuffer == null || currentBuffer.length < blockSize) {
				currentBuffer = null;
				throw new IOException("Short block read");
			}
		}

		int pos = (bufferHead + currentOffset) % blockSize;
		if (len > blockSize - pos) {
			len = blockSize - pos;
		}

		if (len >= bp.getLength() - currentOffset) {
			int readlen = bp.getLength() - currentOffset;
			System.arraycopy(currentBuffer, pos, buffer, offset, readlen);
			currentBuffer = null;
			currentBlock++;
			currentOffset = 0;
			return readlen;
		}
		System.arraycopy(currentBuffer, pos, buffer, offset, len);
		currentOffset += len;
		return len;
	}

	/**
	 * Read into the buffer as an InputStream implementation
	 */
	public synchronized int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/**
	 * Read a single byte as an InputStream spec
	 * 
	 * @return the next byte or -1
	 */
	public synchronized int read() throws IOException {
		byte[] buffer = new byte[1];
		int bytesRead = read(buffer);
		if (bytesRead == -1) {
			return -1;
		}
		return buffer[0] & 0xff;
	}

}
