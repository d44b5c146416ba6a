// Stand-in for xUtils' ContentBody (xUtils is not served by any registry): a part of a
// multipart body, as httpmime writes it.
package com.lidroid.xutils.http.client.multipart.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
