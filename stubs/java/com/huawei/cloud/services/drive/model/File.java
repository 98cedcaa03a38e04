// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
package com.huawei.cloud.services.drive.model;

import com.huawei.cloud.base.util.DateTime;

import java.util.List;

public final class File {
    private String id;
    private String fileName;
    private List<String> parentFolder;
    private Long size;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public File setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Long getSize() {
        return size;
    }

    public File setSize(Long size) {
        this.size = size;
        return this;
    }

    public File setCreatedTime(DateTime time) {
        return this;
    }

    public File setEditedTime(DateTime time) {
        return this;
    }

    public File setMimeType(String mimeType) {
        return this;
    }

    public List<String> getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(List<String> parentFolder) {
        this.parentFolder = parentFolder;
    }
}
