/*
 * Interns media paths as a tree of nodes under an empty root, so equal strings give the same Path
 * and paths compare with ==. fromString splits a string and walks getChild from the root, creating
 * missing nodes. split and toString rebuild the segments by climbing parents. Each node holds a
 * weak link to the MediaObject built for it; the object's constructor sets it and getObject reads
 * it. One static lock guards all children maps and object links.
 */
package com.ixmelio.album.data;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interned path of a media object, e.g. "/local/image/item/5". A "{...}" group is one segment.
 */
public class Path {
    private static final Object LOCK = new Object();
    private static final Path sRoot = new Path(null, "");

    private final Path mParent;
    private final String mSegment;
    private HashMap<String, Path> mChildren;
    private WeakReference<MediaObject> mObject;

    private Path(Path parent, String segment) {
        mParent = parent;
        mSegment = segment;
    }

    /**
     * Lookup and insert share one lock, so two threads asking for the same new segment get one
     * node and == stays valid.
     */
    public Path getChild(String segment) {
        synchronized (LOCK) {
            if (mChildren == null) mChildren = new HashMap<String, Path>();
            Path p = mChildren.get(segment);
            if (p == null) {
                p = new Path(this, segment);
                mChildren.put(segment, p);
            }
            return p;
        }
    }

    /**
     * Ints become their decimal text, so getChild(5) and getChild("5") return the same node.
     */
    public Path getChild(int segment) {
        return getChild(String.valueOf(segment));
    }

    void setObject(MediaObject object) {
        synchronized (LOCK) {
            mObject = new WeakReference<MediaObject>(object);
        }
    }

    /** Unbinds every object, so a new DataManager never sees objects of an earlier one. */
    static void clearObjects() {
        synchronized (LOCK) {
            sRoot.clearObjectsLocked();
        }
    }

    private void clearObjectsLocked() {
        // Only the object link is dropped. Nodes stay interned, so paths held elsewhere remain
        // valid and equal.
        mObject = null;
        if (mChildren == null) return;
        for (Path child : mChildren.values()) {
            child.clearObjectsLocked();
        }
    }

    public MediaObject getObject() {
        synchronized (LOCK) {
            return mObject == null ? null : mObject.get();
        }
    }

    /**
     * "/local/image/item/5" takes four getChild steps from the root. "/" gives no segments and
     * returns the root itself.
     */
    public static Path fromString(String s) {
        Path p = sRoot;
        for (String segment : split(s)) {
            p = p.getChild(segment);
        }
        return p;
    }

    public String[] split() {
        ArrayList<String> list = new ArrayList<String>();
        // Climbs to the root and inserts each segment at the front, so the result is root-first;
        // the root gives an empty array.
        for (Path p = this; p != sRoot; p = p.mParent) {
            list.add(0, p.mSegment);
        }
        return list.toArray(new String[list.size()]);
    }

    /** Splits "/a/{/b/c}/d" into [a, {/b/c}, d]. */
    public static String[] split(String s) {
        if (!s.startsWith("/")) throw new RuntimeException("malformed path: " + s);
        ArrayList<String> list = new ArrayList<String>();
        int depth = 0;
        int start = 1;
        // The loop runs one position past the end with a virtual '/', so the last segment is
        // flushed by the same branch.
        for (int i = 1, n = s.length(); i <= n; i++) {
            char c = i < n ? s.charAt(i) : '/';
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
            } else if (c == '/' && depth == 0) {
                // Slashes inside braces don't split: in "/a/{/b/c}/d" the '/' at index 9 adds
                // substring(3, 9) = "{/b/c}". Empty segments from "//" or a trailing slash are
                // skipped because i equals start.
                if (i > start) list.add(s.substring(start, i));
                start = i + 1;
            }
        }
        // Leftover brace depth throws, so a path with unmatched braces is never interned.
        if (depth != 0) throw new RuntimeException("unbalanced braces: " + s);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Climbs to the root's child, so "/local/image/item/5" gives "local"; the root gives an empty
     * string.
     */
    public String getPrefix() {
        Path p = this;
        if (p == sRoot) return "";
        while (p.mParent != sRoot) p = p.mParent;
        return p.mSegment;
    }

    public String getSuffix() {
        return mSegment;
    }

    @Override
    public String toString() {
        // The root prints as "/" because its split() is empty and the loop would build an empty
        // string.
        if (this == sRoot) return "/";
        StringBuilder sb = new StringBuilder();
        for (String segment : split()) {
            sb.append('/').append(segment);
        }
        return sb.toString();
    }
}
