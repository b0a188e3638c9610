// Stand-in for the tracker SDK's "file transfer start" request (com.pt.sdk.request.FileTransferStart):
// announces a file push (file type, name and size in bytes) before TrackerManager.pushContent()
// sends the content; the tracker answers with an FT_START response.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class FileTransferStart extends BaseRequest {
    public FileTransferStart(String type, String fileName, int size) {
        super(Type.FT_START);
        putValue(Key.FILE_TYPE, type);
        putValue(Key.FN, fileName);
        putValue(Key.SIZE, Integer.toString(size));
    }
}
