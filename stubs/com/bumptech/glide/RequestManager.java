// Stand-in for Glide's RequestManager (com.github.bumptech.glide, not served by the Maven registry):
// starts image load requests for a context.
package com.bumptech.glide;

import java.io.File;

public class RequestManager {

    RequestManager() {
    }

    public RequestBuilder load(File file) {
        return new RequestBuilder(file);
    }
}
