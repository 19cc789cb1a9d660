/*
 * A regular file, giving block streams over its content and over the unused space in its blocks.
 */
package rossi.fstools.fs;

import rossi.fstools.io.BlockPointerInputStream;

public interface File extends FsObject {
    public BlockPointerInputStream getData();
    public BlockPointerInputStream getSlack();
}
