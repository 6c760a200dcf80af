/*
 * Replaces traex's ripple library (com.andexert.library, not served by any registry here), which
 * lollipin's PIN keyboard uses; written from lollipin's calls.
 */
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
