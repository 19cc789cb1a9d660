/*
 * Marker type returned for socket inodes; it holds no data.
 */
package rossi.fstools.fs.reiserfs;

import rossi.fstools.fs.Socket;

public class ReiserSocket implements Socket {

}
