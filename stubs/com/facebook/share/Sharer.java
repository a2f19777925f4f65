package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: only its result type is used.
 */
public interface Sharer {

    /**
     * Has no post id, unlike the SDK's Result, which offers getPostId.
     */
    final class Result {
    }
}
