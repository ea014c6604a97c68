/*
 * Request carrying a list of StatementEmails.Email entries together with a pass hash kept by
 * ReqPassHash.
 */
package cz.quatano.trc.api.model;

import java.util.List;

public class ReqStatementEmails extends ReqPassHash {
    public ReqStatementEmails(String passHash, List<StatementEmails.Email> statementEmails) {
        super(passHash);
        this.statementEmails = statementEmails;
    }

    List<StatementEmails.Email> statementEmails;
}
