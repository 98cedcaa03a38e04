// Stand-in for Huawei Drive Kit (its client library and the Drive server, not served from Maven Central): the
// members the app calls. The drive is a local folder per signed-in account (see Drive).
// The folder: <java.io.tmpdir>/huawei-drive/<account>, outside the app's own data as a server's drive is; each
// file <id> holds the content and <id>.name its name.
package com.huawei.cloud.services.drive;

import android.content.Context;

import com.huawei.cloud.base.auth.DriveCredential;
import com.huawei.cloud.base.http.ByteArrayContent;
import com.huawei.cloud.services.drive.model.File;
import com.huawei.cloud.services.drive.model.FileList;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps each account's drive in a local folder under the temp directory instead of calling a
 * server. The folder is named from the credential's access token, with "signed-in:" removed and
 * any character other than a letter, digit or @._- turned into "_"; a null token gives "null".
 * Create stores the content under a random UUID and the name in <id>.name. List rebuilds its
 * entries only from those name files. Delete fails when the name file is missing. Field and
 * container selectors are ignored.
 */
public final class Drive {
    private final java.io.File folder;

    private Drive(java.io.File folder) {
        this.folder = folder;
    }

    public static final class Builder {
        private final DriveCredential credential;

        public Builder(DriveCredential credential, Context context) {
            this.credential = credential;
        }

        public Drive build() {
            String account = String.valueOf(credential.getAccessToken()).replace("signed-in:", "");
            return new Drive(new java.io.File(new java.io.File(System.getProperty("java.io.tmpdir"), "huawei-drive"),
                    account.replaceAll("[^A-Za-z0-9@._-]", "_")));
        }
    }

    public Files files() {
        return new Files();
    }

    public final class Files {
        public ListRequest list() {
            return new ListRequest();
        }

        public Delete delete(String id) {
            return new Delete(id);
        }

        public Create create(File metadata, ByteArrayContent content) {
            return new Create(metadata, content);
        }

        public Get get(String id) {
            return new Get(id);
        }
    }

    public final class ListRequest {
        public ListRequest setFields(String fields) {
            return this;
        }

        public ListRequest setContainers(String containers) {
            return this;
        }

        public FileList execute() throws IOException {
            List<File> result = new ArrayList<>();
            java.io.File[] names = folder.listFiles((dir, name) -> name.endsWith(".name"));
            if (names != null) {
                for (java.io.File name : names) {
                    result.add(new File().setId(name.getName().replace(".name", ""))
                            .setFileName(new String(java.nio.file.Files.readAllBytes(name.toPath()), StandardCharsets.UTF_8)));
                }
            }
            return new FileList(result);
        }
    }

    public final class Delete {
        private final String id;

        Delete(String id) {
            this.id = id;
        }

        public Void execute() throws IOException {
            if (!new java.io.File(folder, id + ".name").delete()) throw new IOException("No file " + id);
            new java.io.File(folder, id).delete();
            return null;
        }
    }

    public final class Create {
        private final File metadata;
        private final ByteArrayContent content;

        Create(File metadata, ByteArrayContent content) {
            this.metadata = metadata;
            this.content = content;
        }

        public Create setFields(String fields) {
            return this;
        }

        public File execute() throws IOException {
            String id = UUID.randomUUID().toString();
            folder.mkdirs();
            java.nio.file.Files.write(new java.io.File(folder, id).toPath(), content.getBytes());
            java.nio.file.Files.write(new java.io.File(folder, id + ".name").toPath(), metadata.getFileName().getBytes(StandardCharsets.UTF_8));
            return new File().setId(id).setFileName(metadata.getFileName()).setSize((long) content.getBytes().length);
        }
    }

    public final class Get {
        private final String id;

        Get(String id) {
            this.id = id;
        }

        public void executeContentAndDownloadTo(OutputStream out) throws IOException {
            out.write(java.nio.file.Files.readAllBytes(new java.io.File(folder, id).toPath()));
        }
    }
}
