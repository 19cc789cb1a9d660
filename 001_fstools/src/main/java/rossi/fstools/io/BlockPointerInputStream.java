package rossi.fstools.io;

import java.io.EOFException;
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
			throw new EOFException();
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
		int blocknum = currentOffset / blockSize;

		if (currentBuffer == null || blocknum != currentBlockNum) {
			if (reader.getBlockSize() != blockSize) {
				throw new IOException("Block size mismatch");
			}
			currentBuffer = reader.getBlock((int) (bp.getBlockNum()
					+ currentOffset / blockSize));
			currentBlockNum = blocknum;
			// If we are processing the first block, we need to skip bp.getOffset
			// bytes.
			if (currentOffset < blockSize) {
				long head = bp.getOffset();
				if (head < 0 || head >= blockSize) {
					currentBuffer = null;
					throw new IOException("Invalid block offset");
				}
				bufferHead = (int) head;
			}
			else {
				bufferHead = 0;
			}
			if (currentBuffer == null || currentBuffer.length < blockSize) {
				currentBuffer = null;
				throw new IOException("Short block read");
			}
		}

		if (len > blockSize - currentOffset % blockSize - bufferHead) {
			len = blockSize - currentOffset % blockSize - bufferHead;
		}

		if (len >= bp.getLength() - currentOffset) {
			int readlen = (int) (bp.getLength() - currentOffset);
			System.arraycopy(currentBuffer, (int) (bufferHead + currentOffset
					% blockSize), buffer, offset, readlen);
			currentBuffer = null;
			currentBlock++;
			currentOffset = 0;
			return readlen;
		}
		System.arraycopy(currentBuffer, (int) (bufferHead + currentOffset
				% blockSize), buffer, offset, len);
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
