// Stand-in for xUtils' FileBody (xUtils is not served by any registry): a file part, written by httpmime.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {
    public FileBody(File file) {
        super(file);
    }
}
