package rossi.fstools.fs;

/**
 * A list of utility functions common to several
 * file system implementations
 */
public class FsUtils {
    public static boolean bigEndian = false;

    /**
     * Returns an unsigned 64 bit value.  Do *not* store
     * this in a signed long!
     */
    public static long getU64(byte[] buffer, int offset) {
        long r = 0;

        int inc    = bigEndian ? 1 : -1;
        int pos    = bigEndian   ? offset : offset + 7;

        r |= (buffer[pos] & 0xffL) << 56; pos += inc;
        r |= (buffer[pos] & 0xffL) << 48; pos += inc;
        r |= (buffer[pos] & 0xffL) << 40; pos += inc;
        r |= (buffer[pos] & 0xffL) << 32; pos += inc;
        r |= (buffer[pos] & 0xffL) << 24; pos += inc;
        r |= (buffer[pos] & 0xffL) << 16; pos += inc;
        r |= (buffer[pos] & 0xffL) << 8;  pos += inc;
        r |= (buffer[pos] & 0xffL);

        return r;
    }

    /**
     * Returns a signed 64 bit value
     */
    public static long getS64(byte[] buffer, int offset) {
        return getU64(buffer, offset);
    }

    /**
     * Returns an unsigned 32 bit value.  Do *not* store
     * this in a signed long!
     */
    public static long getU32(byte[] buffer, int offset) {
        long r = 0;
        int inc    = bigEndian ? 1 : -1;
        int pos    = bigEndian   ? offset : offset + 3;
        r |= (buffer[pos] & 0xffL) << 24; pos += inc;
        r |= (buffer[pos] & 0xffL) << 16; pos += inc;
        r |= (buffer[pos] & 0xffL) << 8;  pos += inc;
        r |= (buffer[pos] & 0xffL);

        return r;
    }

    /**
     * returns a signed 32 bit value.
     */
    public static long getS32(byte[] buffer, int offset) {
        long r = getU32(buffer, offset);

        if ((r & ~0x7fffffffL) != 0) {
            r |= 0xffffffff00000000L;
        }

        return r;
    }

    /**
     * returns an unsigned 16 bit value.
     * Do not store this in a short -- use an 
     * int or long
     */
    public static int getU16(byte[] buffer, int offset) {
        int r = 0;
        int inc    = bigEndian ? 1 : -1;
        int pos    = bigEndian   ? offset : offset + 1;

        r |= (buffer[pos] & 0xff) << 8;  pos += inc;
        r |= (buffer[pos] & 0xff);

        return r;
    }

    /**
     * Returns a signed 16 bit value
     */
    public static int getS16(byte[] buffer, int offset) {
        int r = getU16(buffer, offset);

        if ((r & 0x8000) != 0) {
            r |= 0xffff0000;
        }

        return r;
    }
}
