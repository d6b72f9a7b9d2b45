// Stand-in for OkServer's OkDownload (not served): makes a download task for a request (the tag names it in OkServer's task list, which is not kept here).
package com.lzy.okserver;

import com.lzy.okgo.request.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;

public class OkDownload {
    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        return new DownloadTask(request);
    }
}
