/*
 * Output holder filled by position resolvers; every field starts at -1, meaning not resolved, and
 * a resolver sets only the fields it uses.
 */
package com.briteria.rsn.base.adapter;

/**
 * A flat list position resolved into its parts: group and child (child -1 for the group's own
 * row) for a {@link GroupAdapter}, section and position inside it for sectioned lists.
 */
public class PagePosition {
    public int group = -1;
    public int child = -1;
    public int section = -1;
    public int position = -1;
}
