/*
 * Request body holding only the card serial, which is set once at construction.
 */
package cz.quatano.trc.api.model;

public class ReqCard {

    /**
     * The serial number of the card to add.
     */
    public ReqCard(String serial) {
        this.serial = serial;
    }

    String serial;
}
