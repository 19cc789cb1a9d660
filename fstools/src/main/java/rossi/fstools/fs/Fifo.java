/*
 * Marker type for named pipe objects; it declares no methods.
 */
package rossi.fstools.fs;

public interface Fifo extends FsObject {
}
