/*
 * Stores ints in a growable backing array, and mSize counts the used slots at its front. add
 * copies into a larger array when full, get and toArray read only the first mSize slots, and clear
 * zeroes those slots and resets the count.
 */
package com.hihonor.cspcommon.util;

import java.util.Arrays;

/**
 * An expanding array of ints.
 */
public class IntArray {
    private static final int[] EMPTY_INT_ARRAY = new int[0];
    private static final int MIN_CAPACITY_INCREMENT = 12;

    private int mSize;
    private transient int[] mArray = EMPTY_INT_ARRAY;

    /**
     * Always throws, so the return type only lets a caller write throw; get calls it for indexes
     * at or past the size.
     */
    private IndexOutOfBoundsException throwIndexOutOfBoundsException(
            int index, int size) {
        throw new IndexOutOfBoundsException("Invalid index " + index
                + ", size is " + size);
    }

    public boolean add(int value) {
        int[] array = mArray;
        int size = mSize;
        int newCapacity;
        if (size == array.length) {
            // Small arrays grow by 12 slots and larger ones by half their size, so capacity goes 0
            // to 12, 12 to 18, then 18 to 27.
            if (size < 6) {
                newCapacity = MIN_CAPACITY_INCREMENT;
            } else {
                newCapacity = size >> 1;
            }
            newCapacity += size;
            int[] newArray = new int[newCapacity];
            System.arraycopy(array, 0, newArray, 0, size);
            mArray = newArray;
            array = newArray;
        }
        array[size] = value;
        mSize = (size + 1);
        return true;
    }

    public void clear() {
        int size = mSize;
        if (size != 0) {
            // Zeroes only the used slots and keeps the current capacity for reuse.
            Arrays.fill(mArray, 0, size, 0);
            mSize = 0;
        }
    }

    public int get(int index) {
        int size = mSize;
        // A negative index passes this check and fails at the array access below with
        // ArrayIndexOutOfBoundsException.
        if (index >= size) {
            throwIndexOutOfBoundsException(index, size);
        }
        return mArray[index];
    }

    public int getSize() {
        return mSize;
    }

    public int[] toArray() {
        int size = mSize;
        // Returns a new array of exactly mSize length, so spare capacity is not exposed.
        int[] result = new int[size];
        System.arraycopy(mArray, 0, result, 0, size);
        return result;
    }
}
