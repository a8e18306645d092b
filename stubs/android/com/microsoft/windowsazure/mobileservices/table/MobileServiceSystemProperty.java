/*
 * Stand-in for the Azure Mobile Services client SDK (not served at any version): only the members
 * the app calls, written from its calls. The system columns a table can send with each row.
 */
package com.microsoft.windowsazure.mobileservices.table;

public enum MobileServiceSystemProperty {
    CreatedAt("__createdAt"),
    UpdatedAt("__updatedAt"),
    Version("__version"),
    Deleted("__deleted");

    private final String column;

    MobileServiceSystemProperty(final String column) {
        this.column = column;
    }

    /**
     * The column's name on the wire, e.g. "__updatedAt".
     */
    public String getColumn() {
        return column;
    }
}
