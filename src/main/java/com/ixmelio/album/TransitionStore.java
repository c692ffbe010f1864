/*
 * Holds objects by key in a HashMap so one screen can hand values to another; get casts without
 * checking, so a wrong type fails only where the result is used.
 */
package com.ixmelio.album;

import java.util.HashMap;

/**
 * used for transitions between two activity/state/fragment
 */
public class TransitionStore {

    private HashMap<Object, Object> mStorage = new HashMap<Object, Object>();

    public void put(Object key, Object value) {
        mStorage.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key) {
        return (T) mStorage.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(Object key, T valueIfNull) {
        T value = (T) mStorage.get(key);
        return value != null ? value : valueIfNull;
    }

    public void clear() {
        mStorage.clear();
    }
}
