package com.meltavex.sortrecyclerviewlist;

/**
 * A row of a list sorted by letter: its name and the letter section it sorts under ("#" for rows
 * that go first).
 */
public class SortModel {
    private String name;
    private String letters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
