// Stand-in for the Firebase Storage SDK (not served by any registry here): the bucket is a local
// folder named by the system property firebase.storage.dir or the environment variable
// FIREBASE_STORAGE_DIR; with neither, every download fails.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    // The app may be null (no google-services values); the bucket does not depend on it.
    public static FirebaseStorage getInstance(FirebaseApp app) {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // "gs://bucket/path/to/object" -> the reference to "path/to/object".
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url.substring(url.indexOf("//") + 2);
        int slash = rest.indexOf('/');
        return new StorageReference(slash < 0 ? "" : rest.substring(slash + 1));
    }

    static File bucketDir() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir == null) {
            dir = System.getenv("FIREBASE_STORAGE_DIR");
        }
        return dir == null ? null : new File(dir);
    }
}
