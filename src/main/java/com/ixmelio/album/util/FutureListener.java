/*
 * Callback run once a pooled job's worker finishes, cancelled or not.
 */
package com.ixmelio.album.util;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
