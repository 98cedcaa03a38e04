// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
package com.huawei.cloud.services.drive.model;

import java.util.List;

public final class FileList {
    private final List<File> files;

    public FileList(List<File> files) {
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }
}
