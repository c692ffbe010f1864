/*
 * An empty abstract base type with no state or behaviour.
 */
package com.ixmelio.album.data;

public abstract class MediaHouse {
}
