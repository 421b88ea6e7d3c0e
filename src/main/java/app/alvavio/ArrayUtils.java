package app.alvavio;

import com.google.android.mms.MmsException;
import com.hihonor.cspcommon.CspLog;

import java.util.Arrays;

/**
 * Byte-array copy helper that turns allocation failure into the checked MmsException, so callers
 * must handle it.
 */
public class ArrayUtils {
    // the max number of bytes copied by one System.arraycopy call.
    private static final int SHARED_MEMORY_COPY_BATCH_BLOCK_BYTE_NUM = 32767;

    /**
     * Copies the whole specified array. Arrays longer than
     * {@code SHARED_MEMORY_COPY_BATCH_BLOCK_BYTE_NUM} are copied block by block.
     *
     * @param original
     *        the array to be copied.
     * @return a copy of the original array, or an empty array if {@code original} is null. It will
     *         also throw a {@code MmsException} to remind the consumer to deal with it.
     * @throws MmsException
     *         if allocate array occurred an oom error.
     */
    public static byte[] safeCopy(byte[] original) throws MmsException {
        if (original == null) {
            return new byte[0];
        }
        try {
            // Arrays of at most 32767 bytes take a single Arrays.copyOf. Longer ones are copied in
            // blocks of at most 32767 bytes; for example, 70000 bytes are copied as 32767 + 32767
            // + 4466.
            if (original.length > SHARED_MEMORY_COPY_BATCH_BLOCK_BYTE_NUM) {
                byte[] copy = new byte[original.length];
                for (int index = 0; index < original.length;) {
                    int copySize = original.length - index;
                    if (copySize > SHARED_MEMORY_COPY_BATCH_BLOCK_BYTE_NUM) {
                        copySize = SHARED_MEMORY_COPY_BATCH_BLOCK_BYTE_NUM;
                    }
                    System.arraycopy(original, index, copy, index, copySize);
                    // copySize never exceeds the bytes remaining, so index ends exactly at
                    // original.length.
                    index += copySize;
                }
                CspLog.debug("ArrayUtils", "Safe copy arrays length is " + original.length);
                return copy;
            } else {
                return Arrays.copyOf(original, original.length);
            }
        } catch (OutOfMemoryError e) {
            CspLog.error("ArrayUtils", "Safe copy arrays occurred an oom error.");
            throw new MmsException(e);
        }
    }
}
