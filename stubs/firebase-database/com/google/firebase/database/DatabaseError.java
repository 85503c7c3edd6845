/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase); the stand-in never
 * cancels a listener, so no error is ever built.
 */
package com.google.firebase.database;

public class DatabaseError
{
}
