/*
 * Holds a single sik string, with a getter and no setter or constructor.
 */
package cz.quatano.trc.api.model;

public class Sik {
    String sik;

    public String getSik() {
        return sik;
    }
}
