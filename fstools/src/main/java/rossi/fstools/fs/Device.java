/*
 * Describes a device special file as a block or character device, with its major and minor
 * numbers.
 */
package rossi.fstools.fs;

public interface Device extends FsObject {
    public boolean isBlockDev();
    public boolean isCharDev();
    public int getMajor();
    public int getMinor();
}
