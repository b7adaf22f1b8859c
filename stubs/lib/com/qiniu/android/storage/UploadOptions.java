// Stand-in for the Qiniu upload options: the app passes none (null), so this carries nothing.
package com.qiniu.android.storage;

public class UploadOptions {
}
