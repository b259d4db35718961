// Stand-in for FirebaseUI Storage's Glide loader (not served here): a Glide 3 StreamModelLoader
// that streams an object of the Firebase Storage stand-in's bucket folder.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Each fetch opens the reference's bucket-folder file and fails with FileNotFoundException when no
 * bucket is set; cleanup closes it, cancel does nothing, and the reference path is the cache id.
 */
public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference reference, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream stream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                if (reference.getLocalFile() == null) {
                    throw new FileNotFoundException("No storage bucket folder set");
                }
                stream = new FileInputStream(reference.getLocalFile());
                return stream;
            }

            @Override
            public void cleanup() {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public String getId() {
                return reference.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
