/*
 * Filesystem superblock, loaded from a buffer like any other disk structure.
 */
package rossi.fstools.fs;

public interface SuperBlock extends DiskStructure {
}
