package com.fr.stable;

/**
 * A range of indexes "from" (included) "to" (left out), both open to change.
 */
public class FT {

    /**
     * Nothing keeps from at or below to; toString shows the pair as "[from,to)".
     */
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public String toString() {
        return "[" + from + "," + to + ")";
    }
}
