// Stands in for the file writer library's WriteMateriel: a text to write to a file, and how.
package com.tt.filewriter;

public class WriteMateriel {
    public String filename;
    public String value;
    public WriteStrategy writeStrategy;

    public static class WriteStrategy {
        /** 1 appends to the file; any other value replaces its content. */
        public int writeMode;
        /** Bytes the file may hold; 0 or less for no limit. */
        public long maxSize;
    }
}
