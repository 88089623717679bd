/*
 * Holds one bank's logo drawable resource id and display name, set once in the constructor and
 * read by UnionAdapter to fill its cell.
 */
package com.calrarex.pay.adapter;

/** One bank of the bank-card pay pane: its logo and name. */
public class UnionItem {
    private int drawableId;
    private String name;

    public UnionItem(int drawableId, String name) {
        this.drawableId = drawableId;
        this.name = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getName() {
        return name;
    }
}
