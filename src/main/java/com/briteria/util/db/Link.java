/*
 * Accumulates a WHERE clause in a StringBuilder through chained calls. add appends one term,
 * turning a bare column name into "column=?". and/or append the joining keyword surrounded by
 * spaces.
 */
package com.briteria.util.db;

/**
 * Builds the WHERE text of a provider call, e.g.
 * new Link().add("news_col_id").and().add("news_doc_id") gives "news_col_id=? and news_doc_id=?".
 * A bare column name gets "=?" appended; a term that already holds an operator or a placeholder
 * (e.g. "article_read_date<?") is taken as it is.
 */
public class Link {

    private final StringBuilder where = new StringBuilder();

    public Link add(String term) {
        String t = term.trim();
        // A term counts as bare only when it is non-empty and made of letters, digits, '_' or '.'.
        // So "t.col" becomes "t.col=?", while "col<?" or the trimmed "col = ?" is appended
        // unchanged.
        if (isBareColumn(t)) {
            where.append(t).append("=?");
        } else {
            where.append(t);
        }
        return this;
    }

    public Link and() {
        where.append(" and ");
        return this;
    }

    public Link or() {
        where.append(" or ");
        return this;
    }

    private static boolean isBareColumn(String term) {
        if (term.length() == 0) {
            return false;
        }
        for (int i = 0; i < term.length(); i++) {
            char c = term.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return where.toString();
    }
}
