package com.ixmelio.album.ui;

/** A screen-sized image of a media item; no item provides one. */
public interface ScreenNail {
}
