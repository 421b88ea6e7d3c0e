package com.android.mms.data;

/**
 * What a title shows of a conversation's single party.
 */
public class ContactInfo {
    private final String name;
    private final String number;
    private final long personId;

    public ContactInfo(Contact contact) {
        this.name = contact.getName();
        this.number = contact.getNumber();
        this.personId = contact.getPersonId();
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getPersonId() {
        return personId;
    }

    public boolean existsInDatabase() {
        return personId > 0;
    }
}
