// Stand-in for OkGo's Progress (not served): bytes done and total of a transfer, and its error.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize = -1;
    public Throwable exception;
}
