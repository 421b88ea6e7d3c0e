/*
 * Read-only number and name pair, passed in lists to RcsMessageFeature.addGroupMembers and
 * createGroup.
 */
package app.rcs.api;

public interface GroupMember {
    String getNumber();

    String getName();
}
