/*
 * Ext2 socket type, implementing Socket with no fields or methods.
 */
package rossi.fstools.fs.ext2fs;

import rossi.fstools.fs.Socket;

public class Ext2Socket implements Socket {

}
