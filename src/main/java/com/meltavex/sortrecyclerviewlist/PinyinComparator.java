package com.meltavex.sortrecyclerviewlist;

import java.util.Comparator;

/**
 * Sorts by section letter, the "#" section first, then by name within a section.
 */
public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel a, SortModel b) {
        boolean aTop = "#".equals(a.getLetters());
        boolean bTop = "#".equals(b.getLetters());
        if (aTop != bTop) {
            return aTop ? -1 : 1;
        }
        int byLetter = a.getLetters().compareTo(b.getLetters());
        return byLetter != 0 ? byLetter : a.getName().compareToIgnoreCase(b.getName());
    }
}
