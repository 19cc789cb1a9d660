/*
 * Marker type for socket objects; it declares no methods.
 */
package rossi.fstools.fs;

public interface Socket extends FsObject {
}
