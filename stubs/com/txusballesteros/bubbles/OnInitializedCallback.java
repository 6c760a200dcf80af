/*
 * Replaces the bubbles library's OnInitializedCallback (the library is not served by any registry
 * here); written from this app's callers.
 */
package com.txusballesteros.bubbles;

public interface OnInitializedCallback {
    void onInitialized();
}
