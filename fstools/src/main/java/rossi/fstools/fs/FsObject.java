package rossi.fstools.fs;

/**
 * Base class for various types of filesystem objects
 */
public interface FsObject {
}
