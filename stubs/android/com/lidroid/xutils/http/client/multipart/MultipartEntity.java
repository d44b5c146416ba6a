// Stand-in for xUtils' MultipartEntity (xUtils is not served by any registry): hands on to
// httpmime's multipart entity, so it is an org.apache.http.HttpEntity for HttpPost.setEntity.
package com.lidroid.xutils.http.client.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
