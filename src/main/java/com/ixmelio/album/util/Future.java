/*
 * Handle to a submitted job; its only operation is cancelling it.
 */
package com.ixmelio.album.util;

public interface Future<T> {
    void cancel();
}
