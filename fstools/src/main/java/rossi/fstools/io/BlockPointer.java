package rossi.fstools.io;

/**
 * One extent of data: length bytes starting offset bytes into block blockNum, where blocks are
 * blockSize bytes long. Block 0 is a hole: it reads as zeros.
 */
public class BlockPointer {

	protected int blockNum;

	protected int offset;

	protected int length;

	protected int blockSize;

	public int getBlockNum() {
		return blockNum;
	}

	public void setBlockNum(int aBlockNum) {
		blockNum = aBlockNum;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int aOffset) {
		offset = aOffset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int aLength) {
		length = aLength;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int aBlockSize) {
		blockSize = aBlockSize;
	}
}
