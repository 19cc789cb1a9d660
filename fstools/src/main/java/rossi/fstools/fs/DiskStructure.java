/*
 * An on-disk record with a byte size, parsed from a buffer at a given offset.
 */
package rossi.fstools.fs;

public interface DiskStructure {
    public int getDataSize();
    public void loadFromBuffer(byte[] buffer, int offset) throws FsException;
}
