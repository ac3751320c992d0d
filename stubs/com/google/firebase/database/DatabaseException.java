// Stand-in for the Firebase SDK, which isn't served here: the database's unchecked exception.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
