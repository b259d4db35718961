// Stand-in for the Firebase Storage SDK: a path inside the bucket folder (see FirebaseStorage).
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    // Stand-in only: the object's file in the bucket folder, or null when no bucket is set.
    public File getLocalFile() {
        File bucket = FirebaseStorage.bucketDir();
        return bucket == null ? null : new File(bucket, path);
    }

    // Copies the object to destinationFile off the main thread; see FileDownloadTask.
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(getLocalFile(), destinationFile);
    }
}
