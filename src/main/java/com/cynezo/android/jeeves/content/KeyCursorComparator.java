package com.cynezo.android.jeeves.content;

import com.cynezo.android.jeeves.content.ContentService.KeyCursor;

import java.util.Comparator;

/**
 * Helper class for sorting key cursors.
 *
 */
class KeyCursorComparator implements Comparator {
    /**
     * Rules for first comparison level, ordering by key source:
     * <ul>
     * <li>source 2 comes first</li>
     * <li>then source 0</li>
     * <li>then source 1</li>
     * <li>then any other source, in ascending order</li>
     * <li>unknown source (-1) comes last</li>
     * </ul>
     * @param a
     * @param b
     * @return an integer according to function rules; equality is also converted to int.
     * 0 will indicate level-0 equality or non-significance.
     */
    private int compareSources(final int a, final int b) {
        // Rank order is 2, 0, 1, other sources ascending, then -1 last.
        if (a == b)
            return 0;
        if (b == KeyCursor.UNKNOWN)
            return -1;
        if (a == KeyCursor.UNKNOWN)
            return 1;
        if (a == KeyCursor.ACCOUNT)
            return -1;
        if (a == KeyCursor.CHARACTER)
            return b == KeyCursor.ACCOUNT ? 1 : -1;
        if (a == KeyCursor.CORPORATION)
            return (b == KeyCursor.ACCOUNT || b == KeyCursor.CHARACTER) ? 1 : -1;
        if (b == KeyCursor.ACCOUNT || b == KeyCursor.CHARACTER || b == KeyCursor.CORPORATION) {
            return 1;
        }
        // Both are other sources here and differ, so a plain ascending comparison.
        return (a >= b) ? 1 : -1; // default fallback
    }

    @Override
    public int compare(Object a, Object b) {
        return compare((Object[]) a, (Object[]) b);
    }
    
	/**
	 * Compares two KeyCursor elements. This implementation compares according to following ordered rules:<p>
	 * <ol><li>If one key has higher source significance than other</li><li>If both have the same source, but one has greater apikey-id than other</li></ol>
	 * @param a
	 * @param b
	 */
    public int compare(Object[] a, Object[] b) {
    	// Column 3 holds the source and column 0 the key id, as laid out by KeyCursorImpl.
    	final Integer asource = (Integer)a[3];
    	final Integer bsource = (Integer)b[3];
        // Equal sources fall back to ascending key id.
        return asource.equals(bsource) ? 
        		((Long)a[0]).compareTo((Long)b[0]) : compareSources(asource.intValue(), bsource.intValue());
    }
}
