/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a node path whose
 * listener gets the node's configured value at once.
 */
package com.google.firebase.database;

public class DatabaseReference
{
    private final String path;

    DatabaseReference(String path)
    {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener)
    {
        String value = System.getProperty("firebase.database." + path);

        if (value != null)
        {
            listener.onDataChange(new DataSnapshot(value));
        }

        return listener;
    }
}
