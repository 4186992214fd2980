/*
 * Builds a 256-entry CRC table once when the class loads, and keeps a public three-int state.
 * feedByte advances that state by one byte, while nextByte only reads state[2]. The state starts
 * at zero, so any seeding is done by callers feeding bytes or writing to state.
 */
package app.crc;

/** Three-word key state driven by a CRC-32 table, producing one key byte at a time. */
public final class CrcRandom {
    public static final int[] crcTable;
    public final int[] state = new int[3];

    static {
        int c;
        int[] table = new int[256];
        crcTable = table;
        for (int n = 0; n < 256; n++) {
            c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) == 1) {
                    // Each table entry shifts n right eight times, XOR-ing in the constant
                    // whenever the bit shifted out is 1.
                    c = (c >>> 1) ^ -306674912;
                } else {
                    c >>>= 1;
                }
            }
            table[n] = c;
        }
    }

    public final byte nextByte() {
        int i = this.state[2] | 2;
        return (byte) ((i * (i ^ 1)) >>> 8);
    }

    public final void feedByte(byte b) {
        int[] keys = this.state;
        int key0 = keys[0];
        int[] table = crcTable;
        key0 = (table[(b ^ key0) & 255] ^ (key0 >>> 8));
        keys[0] = key0;
        int key1 = (((key0 & 255) + keys[1]) * 134775813) + 1;
        keys[1] = key1;
        int key2 = keys[2];
        keys[2] = table[(key2 ^ (byte) (key1 >> 24)) & 255] ^ (key2 >>> 8);
    }
}
