/*
 * Stand-in for the Firebase Realtime Database client, which no package registry here serves.
 * It holds just the members that the app calls. A node's value is read from the system property
 * "firebase.database.<path>"; a node without one never reports, as an unreachable database.
 */
package com.google.firebase.database;

public class FirebaseDatabase
{
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance()
    {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path)
    {
        return new DatabaseReference(path);
    }
}
