/*
 * One ad's identifier with its placements, as filled by AdChannel.load.
 */
package com.cyvarix.publisher.rest.model;

import java.util.List;

public class AdBean {
    public String ad_id;
    public List<Placement> placements;
}
