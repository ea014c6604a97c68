/*
 * Names of card states as string constants; they are plain strings, so comparisons must use equals
 * rather than ==.
 */
package cz.quatano.trc.api.model;

public class CardState {

    public static final String INACTIVE = "inactive";
    public static final String ORDERED = "ordered";
    public static final String ACTIVATED = "activated";
    public static final String DAMAGED = "damaged";
    public static final String LOST = "lost";
    public static final String STOLEN = "stolen";
    public static final String EXPIRED = "expired";
    public static final String BLOCKED = "blocked";
}
