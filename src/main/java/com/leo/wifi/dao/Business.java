/*
 * Immutable holder pairing a material type with its store path, which BusinessManager fills from
 * business.json; toString prints both fields.
 */
package com.leo.wifi.dao;

/**
 * An operations material: 1 splash image, 3 pull image, 4 pull-end image.
 */
public class Business {
    private final int mType;
    private final String mStorePath;

    public Business(int type, String storePath) {
        mType = type;
        mStorePath = storePath;
    }

    public String getStorePath() {
        return mStorePath;
    }

    @Override
    public String toString() {
        return "Business{type=" + mType + ", store_path=" + mStorePath + "}";
    }
}
