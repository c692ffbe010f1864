/*
 * Matches interned paths against registered patterns, using a tree of nodes keyed by segment with
 * "*" as the wildcard child. add walks or extends the tree and stores a kind on the pattern's last
 * node. match walks a path, prefers an exact segment over "*", records each wildcard segment and
 * returns the kind of the node it ends on. getVar and getIntVar read the segments of the most
 * recent match, so the matcher keeps state between calls.
 */
package com.ixmelio.album.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Matches paths against patterns where "*" stands for one segment; the matched segments are kept
 * as variables for getIntVar.
 */
public class PathMatcher {
    public static final int NOT_FOUND = -1;

    private final ArrayList<String> mVariables = new ArrayList<String>();
    private final Node mRoot = new Node();

    public void add(String pattern, int kind) {
        Node node = mRoot;
        for (String segment : Path.split(pattern)) {
            node = node.addChild(segment);
        }
        // Adding a pattern twice keeps the later kind. Nodes that are only passed through keep
        // NOT_FOUND.
        node.mKind = kind;
    }

    public int match(Path path) {
        // Clearing first makes variable indexes count only this match's wildcards, from left to
        // right.
        mVariables.clear();
        Node node = mRoot;
        for (String segment : path.split()) {
            Node next = node.mChildren.get(segment);
            // There is no backtracking: after an exact child is taken, a later dead end returns
            // NOT_FOUND without retrying "*".
            if (next == null) {
                next = node.mChildren.get("*");
                if (next == null) return NOT_FOUND;
                mVariables.add(segment);
            }
            node = next;
        }
        return node.mKind;
    }

    public String getVar(int index) {
        return mVariables.get(index);
    }

    public int getIntVar(int index) {
        // Throws NumberFormatException for non-numeric text, and IndexOutOfBoundsException when
        // the last match caught fewer segments.
        return Integer.parseInt(mVariables.get(index));
    }

    private static class Node {
        final HashMap<String, Node> mChildren = new HashMap<String, Node>();
        int mKind = NOT_FOUND;

        Node addChild(String segment) {
            Node node = mChildren.get(segment);
            if (node == null) {
                node = new Node();
                mChildren.put(segment, node);
            }
            return node;
        }
    }
}
