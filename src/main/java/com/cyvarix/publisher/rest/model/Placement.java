/*
 * One placement's id, source and sort. compareTo returns o.sort - sort, so sort 5 against 3 gives
 * -2 and the higher sort comes first.
 */
package com.cyvarix.publisher.rest.model;

public class Placement implements Comparable<Placement> {
    public String placement_id;
    public String source;
    public int sort;

    @Override
    public int compareTo(Placement o) {
        return o.sort - sort;
    }
}
