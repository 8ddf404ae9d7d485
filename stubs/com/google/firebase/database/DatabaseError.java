/*
 * Stand-in for a Realtime Database error (com.google.firebase.database.DatabaseError): why the
 * stand-in's store could not be read.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String details;

    DatabaseError(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }
}
