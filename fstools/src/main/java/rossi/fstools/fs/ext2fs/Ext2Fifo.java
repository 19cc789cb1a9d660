package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.Fifo;

/**
 * Represent nodes in an Ext2 fs for named pipes (FIFOs)
 */
public class Ext2Fifo implements Fifo {
}
