// Stand-in for Glide's DiskCacheStrategy (com.github.bumptech.glide, not served by the Maven registry):
// how loaded images are kept on disk. This stand-in keeps no disk cache, which is the NONE strategy.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {

    /** Nothing is written to or read from a disk cache: the image is decoded from its source. */
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
