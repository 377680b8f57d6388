/*
 * Maps int keys to values in two parallel arrays kept sorted by key over the first size slots, so
 * lookups use binary search. Removing an entry does not shift anything: the value is swapped for
 * the shared DELETED sentinel, the garbage flag is set, and gc later squeezes those slots out.
 * Key-based reads search the raw arrays directly, while size and the index-based accessors compact
 * first so that indexes count live entries only. put either revives a sentinel slot at the
 * insertion point or shifts the tail right, growing both arrays when they are full.
 */
package com.tencent.zebra.ui;

public class SparseArrayCompat<E> implements Cloneable {
    /**
     * A single private marker compared by identity, so no stored value, null included, can be
     * mistaken for a removed entry.
     */
    private static final Object DELETED;
    private boolean garbage;
    private int[] keys;
    private int size;
    private Object[] values;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    static {
        DELETED = new Object();
    }

    public SparseArrayCompat(int initialCapacity) {

        this.garbage = false;
        // The default of 10 becomes roundUpCapacity(40) / 4 = 52 / 4 = 13 slots.
        initialCapacity = idealIntArraySize(initialCapacity);
        this.keys = new int[initialCapacity];
        this.values = new Object[initialCapacity];
        this.size = 0;
    }

    public SparseArrayCompat() {
        this(10);
    }

    public SparseArrayCompat<E> copy() {
        SparseArrayCompat<E> clone = null;
        try {
            // Object.clone gives a shallow copy; the arrays are cloned next so the two maps do not
            // share storage, though the stored values themselves are shared.
            clone = (SparseArrayCompat<E>) super.clone();

            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return clone;
    }

    public E get(int key) {
        return getOrDefault(key, null);
    }

    public E getOrDefault(int key, E valueIfKeyNotFound) {
        int i = binarySearch(this.keys, 0, this.size, key);
        // Sentinel slots keep their keys, so the search stays correct without compacting, and a
        // removed key reads as missing.
        return (i < 0 || this.values[i] == DELETED) ? valueIfKeyNotFound : (E) this.values[i];
    }

    public void remove(int key) {
        int i = binarySearch(this.keys, 0, this.size, key);
        if (i >= 0 && this.values[i] != DELETED) {
            this.values[i] = DELETED;
            this.garbage = true;
        }
    }

    public void delete(int key) {
        remove(key);
    }

    /**
     * index refers to the raw arrays as they stand, which may still contain sentinel slots,
     * because no compaction runs first.
     */
    public void removeAt(int index) {
        if (this.values[index] != DELETED) {
            this.values[index] = DELETED;
            this.garbage = true;
        }
    }

    public void removeRange(int index, int size) {
        // The end is clamped to size, so a count that reaches past the last entry stops there.
        int end = Math.min(this.size, index + size);
        for (int i = index; i < end; i++) {
            removeAt(i);
        }
    }

    /**
     * Walks the arrays once, copying each live pair down to the next free position; e.g. keys
     * [1,3,7] with the middle value DELETED become [1,7] and size drops to 2. Stale entries beyond
     * the new size are left in place.
     */
    private void gc() {

        int n = this.size;
        int[] keys = this.keys;
        Object[] values = this.values;
        int index = 0;
        for (int i = 0; i < n; i++) {
            Object obj = values[i];
            if (obj != DELETED) {
                if (i != index) {
                    keys[index] = keys[i];
                    values[index] = obj;
                }
                index++;
            }
        }
        this.garbage = false;
        this.size = index;
    }

    public void put(int key, E value) {
        int i = binarySearch(this.keys, 0, this.size, key);
        if (i >= 0) {
            // A found key is overwritten even if its slot held the sentinel, which makes that key
            // live again.
            this.values[i] = value;
            return;
        }

        // The key was not found, so i becomes its insertion point; a sentinel there can be reused
        // directly because the new key sorts between the same neighbours.
        i = ~i;
        if (i >= this.size || this.values[i] != DELETED) {
            if (this.garbage && this.size >= this.keys.length) {
                // Compacting only when the arrays are full and garbage exists may free room
                // without growing them; positions move, so the insertion point is searched again.
                gc();

                i = ~binarySearch(this.keys, 0, this.size, key);
            }

            if (this.size >= this.keys.length) {
                // Growth follows idealIntArraySize, e.g. 13 entries grow to 29 slots.
                int newSize = idealIntArraySize(this.size + 1);

                int[] newKeys = new int[newSize];
                Object[] newValues = new Object[newSize];

                System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, newValues, 0, this.values.length);

                this.keys = newKeys;
                this.values = newValues;
            }

            if (this.size - i != 0) {
                // Shifts the tail one place right in both arrays in step, which opens slot i.
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
            return;
        }

        this.keys[i] = key;
        this.values[i] = value;
    }

    public int size() {
        if (this.garbage) {
            gc();
        }

        return this.size;
    }

    public int keyAt(int index) {
        if (this.garbage) {
            gc();
        }

        return this.keys[index];
    }

    public E valueAt(int index) {
        if (this.garbage) {
            gc();
        }

        return (E) this.values[index];
    }

    public void setValueAt(int index, E value) {
        if (this.garbage) {
            gc();
        }

        this.values[index] = value;
    }

    public int indexOfKey(int key) {
        if (this.garbage) {
            gc();
        }

        return binarySearch(this.keys, 0, this.size, key);
    }

    /**
     * Matches by reference (==), not equals, and returns the first live index or -1.
     */
    public int indexOfValue(E value) {
        if (this.garbage) {
            gc();
        }

        for (int i = 0; i < this.size; i++) {
            if (this.values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    public void clear() {

        // Only the values are nulled so they can be collected; keys past size are ignored from
        // then on.
        int n = this.size;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.garbage = false;
    }

    public void append(int key, E value) {
        // A key that is not above the current last key would break the sort order, so it goes
        // through put instead.
        if (this.size != 0 && key <= this.keys[this.size - 1]) {
            put(key, value);
            return;
        }

        if (this.garbage && this.size >= this.keys.length) {
            gc();
        }

        if (this.size >= this.keys.length) {
            int newSize = idealIntArraySize(this.size + 1);

            int[] newKeys = new int[newSize];
            Object[] newValues = new Object[newSize];

            System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, newValues, 0, this.values.length);

            this.keys = newKeys;
            this.values = newValues;
        }

        this.keys[this.size] = key;
        this.values[this.size] = value;
        this.size++;
    }

    /**
     * Returns the index of key when found; otherwise it returns the bitwise complement of the
     * insertion point, which is always negative. E.g. with keys [2,5,9] and key 6, low moves to 1
     * and high settles at 2; a[2] is 9, so the result is ~2 = -3.
     */
    private static int binarySearch(int[] a, int start, int len, int key) {

        int high = start + len;
        int low = start - 1;

        while (high - low > 1) {
            int guess = (high + low) / 2;

            if (a[guess] < key) {
                low = guess;
            } else {
                high = guess;
            }
        }

        if (high == start + len) {
            return ~(start + len);
        } else if (a[high] == key) {
            return high;
        } else {
            return ~high;
        }
    }

    /**
     * Multiplies by 4, rounds the result through roundUpCapacity and divides by 4 again; need 10
     * gives 40, then 52, then 13.
     */
    static int idealIntArraySize(int need) {
        return roundUpCapacity(4 * need) / 4;
    }

    /**
     * Returns the smallest value of the form 2^i - 12, for i from 4 to 31, that is at least need,
     * or need itself when there is none; 40 yields 2^6 - 12 = 52.
     */
    static int roundUpCapacity(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }

        return need;
    }
}
