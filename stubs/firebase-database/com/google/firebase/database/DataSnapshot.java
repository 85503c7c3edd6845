/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a node's value, kept
 * as text and converted to the type that the caller asks for.
 */
package com.google.firebase.database;

public class DataSnapshot
{
    private final String value;

    DataSnapshot(String value)
    {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type)
    {
        if (type == Boolean.class)
        {
            return (T) Boolean.valueOf(value);
        }

        return type.cast(value);
    }
}
