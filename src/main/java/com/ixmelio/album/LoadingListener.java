package com.ixmelio.album;

/** Told when a data loader starts and finishes loading. */
public interface LoadingListener {
    void onLoadingStarted();

    void onLoadingFinished();
}
