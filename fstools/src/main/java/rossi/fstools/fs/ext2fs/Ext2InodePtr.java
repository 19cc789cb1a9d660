package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.InodePtr;

/**
 * Points at an ext2 inode by its number; inode numbers start at 1.
 */
public class Ext2InodePtr implements InodePtr {
    protected long number;

    public Ext2InodePtr (long number) {
        this.number = number;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long aNumber) {
        number = aNumber;
    }
}
