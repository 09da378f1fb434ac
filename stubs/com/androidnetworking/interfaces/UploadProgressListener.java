// Stand-in for Fast Android Networking's UploadProgressListener (android-networking is not
// served by any registry here). Called on the main thread while a multipart body is written.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
