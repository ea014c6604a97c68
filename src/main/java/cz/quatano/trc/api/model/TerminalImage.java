/*
 * Read-only holder of one image address, exposed by getUrl.
 */
package cz.quatano.trc.api.model;

public class TerminalImage {

    /**
     * Address of a card logo. May be null, and the banner then skips the image.
     */
    String url;

    public String getUrl() {
        return url;
    }
}
