/*
 * Plain read-only holder: the id, title and address are exposed through getters, and nothing in
 * the class sets them.
 */
package cz.quatano.trc.api.model;

/**
 * A branch where a new card can be ordered. The id is what ReqBranchId sends.
 */
public class EdenredBranch {

    long id;
    String title;
    String address;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }
}
