// Stand-in for the Firebase Storage SDK: progress callback of a download.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
