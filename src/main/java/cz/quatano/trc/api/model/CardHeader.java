/*
 * Immutable pair of a header and its description, passed to the constructor header first.
 */
package cz.quatano.trc.api.model;

public class CardHeader {

    String description;
    String header;

    public CardHeader(String header, String description) {
        this.description = description;
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public String getDescription() {
        return description;
    }

}
