/*
 * Inode metadata accessors plus mode constants; the file type is the top four mode bits, picked
 * out with FILETYPE_MASK and compared with one type value.
 */
package rossi.fstools.fs;

public interface Inode {
    /**
     * The type values share bits (BLOCKDEV 0x6000 includes DIRECTORY 0x4000 and CHARDEV 0x2000),
     * so compare for equality after masking; e.g. 0x41ed & 0xf000 = 0x4000, a directory.
     */
    public static final int FILETYPE_MASK  = 0xf000;
    public static final int DIRECTORY_MODE = 0x4000;
    public static final int CHARDEV_MODE   = 0x2000;
    public static final int BLOCKDEV_MODE  = 0x6000;
    public static final int FILE_MODE      = 0x8000;
    public static final int FIFO_MODE      = 0x1000;
    public static final int SYMLINK_MODE   = 0xa000;
    public static final int SOCKET_MODE    = 0xc000;

    public int  getMode();
    public void setMode(int mode);

    public long getNumLinks();
    public void setNumLinks(long numLinks);

    public long getUserId();
    public void setUserId(long userId);

    public long getGroupId();
    public void setGroupId(long groupId);

    public long getSize();
    public void setSize(long size);

    public long getAccessTime();
    public void setAccessTime(long accessTime);

    public long getModifyTime();
    public void setModifyTime(long modifyTime);

    public long getChangedTime();
    public void setChangedTime(long changedTime);
}
