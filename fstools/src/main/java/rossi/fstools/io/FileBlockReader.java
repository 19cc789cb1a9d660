package rossi.fstools.io;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A BlockReader over an image file: block n is the blockSize bytes at n * blockSize.
 */
public class FileBlockReader implements BlockReader {

	protected RandomAccessFile file;

	protected int blockSize = 1024;

	public FileBlockReader(String fileName) throws IOException {
		file = new RandomAccessFile(fileName, "r");
	}

	public byte[] getBlock(int blockNum) throws IOException {
		byte[] buffer = new byte[blockSize];
		file.seek((long) blockNum * blockSize);
		file.readFully(buffer);
		return buffer;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int aBlockSize) {
		blockSize = aBlockSize;
	}

	public void close() throws IOException {
		file.close();
	}
}
