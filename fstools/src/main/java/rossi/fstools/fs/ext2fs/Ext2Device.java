/*
 * Builds ext2 device file info from an inode in the constructor: the type comes from the mode
 * bits, and major and minor come from the first two direct block slots; the getters only return
 * what was set there.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.Device;
import rossi.fstools.fs.Inode;

public class Ext2Device implements Device {
    /**
     * Both flags stay false unless the masked mode equals the matching type; at most one can be
     * true.
     */
    private boolean blockDev = false;
    private boolean charDev  = false;
    private int major;
    private int minor;
    
    public Ext2Device (Ext2Inode inode) {
        if ((inode.getMode() & Inode.FILETYPE_MASK) == Inode.CHARDEV_MODE) {
            charDev = true;
        }

        if ((inode.getMode() & Inode.FILETYPE_MASK) == Inode.BLOCKDEV_MODE) {
            blockDev = true;
        }

        // Get the device's major/minor.
        // If the first direct block != 0, its
        // the major/minor.  Otherwise,
        // the 2nd direct block != 0 holds a
        // "kernel format" major/minor number
        
        int dev = (int)inode.getDirectBlock(0);
        if (dev != 0) {
            // Old 16-bit form: e.g. 0x0801 gives major 8, minor 1.
            major = (dev & 0xff00) >> 8;
            minor = (dev & 0x00ff);
        }
        else {
            dev = (int)inode.getDirectBlock(1);
            major = (dev & 0xfff00) >> 8;
            // Newer form: major is bits 8-19; minor is bits 0-7 plus bits 20-31 shifted down to
            // bits 8-19. E.g. 0x00801 gives major 8, minor 1.
            minor = (dev &      0xff) | ((dev >> 12) & 0xfff00);
        }
    }

    public boolean isBlockDev () {
        return blockDev;
    }

    public boolean isCharDev () {
        return charDev;
    }

    public int getMajor () {
        return major;
    }

    public int getMinor () {
        return minor;
    }
}
