/*
 * Request that sends reversal and statement flags together with a pass hash kept by ReqPassHash;
 * the flags are fixed at construction and can only be read afterwards.
 */
package cz.quatano.trc.api.model;

public class ReqPermission extends ReqPassHash{

    public ReqPermission(String passHash, boolean reversal, boolean statement) {
        super(passHash);
        this.reversal = reversal;
        this.statement = statement;
    }

    boolean reversal;
    boolean statement;

    public boolean isReversal() {
        return reversal;
    }

    public boolean isStatement() {
        return statement;
    }
}
