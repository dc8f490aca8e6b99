package com.leo.platformlib.entity;

/**
 * The request type an app hands to a load; it is passed through to the engines.
 */
public class AdTypeObject {
}
