/*
 * Serializable holder for a single raw Map; the getter returns the stored map itself, not a copy.
 */
package com.briteria.rsn.biz.pc.favorite;

import java.io.Serializable;
import java.util.Map;

/**
 * collect data container
 */
public class CollectPayload implements Serializable {

    private Map data;

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }
}
