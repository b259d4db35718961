// Stand-in for the Firebase Storage SDK: a download of one bucket object to a local file. The copy
// runs on its own thread; progress, success and failure are posted to the main looper, so listeners
// chained right after getFile() are in place, and listeners added after the end are still called.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the listeners and the final snapshot or error of the one copy that the constructor starts.
 * The SDK reports a StorageException, but here a missing object or an unset bucket fails with a
 * FileNotFoundException, and any other copy failure reaches failure listeners as a plain
 * IOException.
 */
public class FileDownloadTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    // Set on the main thread when the download ends.
    private TaskSnapshot result;
    private Exception error;

    FileDownloadTask(final File source, final File destination) {
        new Thread(() -> copy(source, destination)).start();
    }

    private void copy(File source, File destination) {
        try {
            if (source == null || !source.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + source);
            }
            long total = source.length();
            long done = 0;
            File parent = destination.getAbsoluteFile().getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final TaskSnapshot progress = new TaskSnapshot(done, total);
                    handler.post(() -> {
                        for (OnProgressListener<? super TaskSnapshot> l : new ArrayList<>(progressListeners)) {
                            l.onProgress(progress);
                        }
                    });
                }
            }
            final TaskSnapshot snapshot = new TaskSnapshot(done, total);
            handler.post(() -> {
                result = snapshot;
                for (OnSuccessListener<? super TaskSnapshot> l : new ArrayList<>(successListeners)) {
                    l.onSuccess(snapshot);
                }
            });
        } catch (final IOException e) {
            handler.post(() -> {
                error = e;
                for (OnFailureListener l : new ArrayList<>(failureListeners)) {
                    l.onFailure(e);
                }
            });
        }
    }

    public FileDownloadTask addOnSuccessListener(final OnSuccessListener<? super TaskSnapshot> listener) {
        if (result != null) {
            handler.post(() -> listener.onSuccess(result));
        } else {
            successListeners.add(listener);
        }
        return this;
    }

    public FileDownloadTask addOnFailureListener(final OnFailureListener listener) {
        if (error != null) {
            handler.post(() -> listener.onFailure(error));
        } else {
            failureListeners.add(listener);
        }
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
