/*
 * Empty package-private class with no fields or methods.
 */
package com.leo.platformlib.business.request.engine;

class AdEmptyHolder {
}
