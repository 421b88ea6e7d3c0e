/*
 * Holds one contact match: its name, number and contact id, plus an optional lookup key, country
 * ISO code and data4 value, all in public mutable fields. Type and the primary flag are set after
 * construction, and setPrimary turns an integer flag into a boolean.
 */
package com.hihonor.cspcommon.cache;

/**
 * mms match contact class
 */
public class MmsMatchContact {
    private static final int PRIMARY_VALUE = 1;
    /**
     * Column index constants: name is 0, number 1 and contact id 2.
     */
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_NUMBER = 1;
    public static final int COLUMN_CONTACTID = 2;

    public String name;
    public String number;
    public String lookupKey;
    public Long contactId;
    public String sortKey;
    public int type;
    public boolean isPrimary;
    public String countryIso;
    public String data4;

    /**
     * Leaves countryIso and data4 null, while the other two constructors leave lookupKey null.
     */
    public MmsMatchContact(String name, String number, Long contactId, String lookupKey) {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
    }

    public MmsMatchContact(String name, String number, Long contactId) {
        // Delegates with null countryIso and data4, so all three optional fields stay null.
        this(name, number, contactId, null, null);
    }

    public MmsMatchContact(String name, String number, Long contactId, String countryIso,
            String data4) {
        this.name = name;
        this.number = number;
        this.contactId = contactId;
        this.countryIso = countryIso;
        this.data4 = data4;
    }

    /**
     * getType
     *
     * @return int
     */
    public int getType() {
        return this.type;
    }

    /**
     * setType
     *
     * @param type int
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * setPrimary
     *
     * @param isPrimary int
     */
    public void setPrimary(int isPrimary) {
        // Only 1 marks the contact primary; 0, 2 or any other value clears the flag.
        if (isPrimary == PRIMARY_VALUE) {
            this.isPrimary = true;
        } else {
            this.isPrimary = false;
        }
    }
}
