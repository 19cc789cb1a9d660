/*
 * Handle naming an inode; implementations decide how it is addressed.
 */
package rossi.fstools.fs;

public interface InodePtr {
}
