package com.jalvedex.si;

/**
 * Marks a view that hosts loaded content.
 */
public interface ViewHost {
}
