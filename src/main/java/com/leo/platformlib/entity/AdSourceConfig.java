package com.leo.platformlib.entity;

/**
 * One ad source of a position: the engine name, its placement, its priority (0: backup) and how
 * long a load may take.
 */
public class AdSourceConfig {
    public String sourceName;
    public String placementId;
    public double priority;
    public long maxWait;

    public AdSourceConfig(String sourceName, String placementId, double priority, long maxWait) {
        this.sourceName = sourceName;
        this.placementId = placementId;
        this.priority = priority;
        this.maxWait = maxWait;
    }
}
