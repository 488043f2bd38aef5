// Stand-in for Firebase Messaging.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    public int tokenSyncStarts;
    public void l() { tokenSyncStarts++; }
}
