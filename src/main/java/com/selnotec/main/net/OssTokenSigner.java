/*
 * Holds the parameters of one multipart upload and signs them. setOriginalName, if used, must come
 * before prepareUrls, which fills fileKey and thumbUrl. Then mime type, offset, total and the
 * optional fields are set, and buildSignedToken signs a query string of them with HMAC-SHA1. It
 * returns accessKeyId, a colon and the Base64 signature.
 */
package com.selnotec.main.net;

import android.text.TextUtils;
import android.util.Base64;

import com.zallarix.statisticscollectorlib.util.Base64Encoder;
import com.selnotec.main.misc.AppLogger;
import com.selnotec.main.misc.FileUtils2;
import com.selnotec.main.misc.HashUtil;
import com.selnotec.main.misc.HmacSha1Signer;
import com.selnotec.main.misc.config.SelnoTecConfig;

// 为OSS分片上传生成文件key、缩略图地址和签名token

public class OssTokenSigner {
  public static String DEFAULT_MIME_TYPE = "application/octet-stream";
  public static final String TAG = OSSUpload.class.getSimpleName();
  private String accessKeySecret;
  private String accessKeyId;
  private String fileKey;
  private int offset;
  private int totalSize;
  private String mimeType;
  private String processParam;

  /**
   * Keeps the text after the first '=', so "name=clip" becomes "clip"; empty input or input
   * without '=' leaves the previous value.
   */
  void setOriginalName(String originalName) {
    if (!TextUtils.isEmpty(originalName) && originalName.contains("=")) {
      this.originalName = originalName.substring(originalName.indexOf("=") + 1);
    }
  }

  private String originalName;
  private String thumbUrl;




  /**
   * Chooses the access key pair by environment flag: the out-test check comes before the official
   * one, and anything else gets test credentials.
   */
  public OssTokenSigner() {

    if (SelnoTecConfig.isOutTest()) {
      this.accessKeyId = "YOUR_OSS_ACCESS_KEY_ID_TEST";
      this.accessKeySecret = "YOUR_OSS_ACCESS_KEY_SECRET_TEST";
    } else if (SelnoTecConfig.isOfficial()) {
      this.accessKeyId = "YOUR_OSS_ACCESS_KEY_ID";
      this.accessKeySecret = "YOUR_OSS_ACCESS_KEY_SECRET";
    } else {
      this.accessKeyId = "YOUR_OSS_ACCESS_KEY_ID_TEST";
      this.accessKeySecret = "YOUR_OSS_ACCESS_KEY_ID_TEST";
    }
  }

  // 未设置原文件名时用文件名的md5作为fileKey
  public void prepareUrls(String name) {
    // fileKey is the bucket plus the multipart path, then either the md5 of name or "original-"
    // plus originalName, ending with the second element from splitExtension.
    String str[] = FileUtils2.splitExtension(name);

    if(TextUtils.isEmpty(originalName)) {
      this.fileKey = getBucket() + "/oss/upload/multipart/" + HashUtil.md5(name) + str[1];
    } else {
      this.fileKey = getBucket() + "/oss/upload/multipart/" + "original-" + originalName + str[1];
    }
    // The thumbnail path always uses the md5 of name, even when originalName is set.
    // Base64.DEFAULT inserts line breaks, so whitespace is stripped to leave a single-line value.
    String ret = Base64.encodeToString((getBucket() + "/oss/upload/multipart/" + "thum-"+ HashUtil.md5(name) + ".jpg").getBytes(), Base64.DEFAULT);
    ret = ret.replaceAll("[\\s*\t\n\r]", "");
    this.thumbUrl = ret;

  }

  public String getFileUrl() {
    return this.fileKey;
  }

  /**
   * Test bucket when the out-test flag is set, the official bucket when only the official flag is
   * set, test otherwise.
   */
  public String getBucket() {
    if (SelnoTecConfig.isOutTest()) {
      return "test";
    }else if (SelnoTecConfig.isOfficial()) {
      return "dycloud";
    }
    return "test";
  }

  public int getTotalSize() {
    return this.totalSize;
  }

  public void setTotalSize(int totalSize) {
    this.totalSize = totalSize;
  }

  public int getOffset()
  {
    return this.offset;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public String getMimeType()
  {
    return this.mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  private String contentDetect;

  public String getContentDetect()
  {
    return this.contentDetect;
  }

  public void setContentDetect(String contentDetect) {
    this.contentDetect = contentDetect;
  }

  public String getProcessParam()
  {
    return this.processParam;
  }

  public void setProcessParam(String processParam) {
    this.processParam = processParam;
  }

  public String getThumbUrl()
  {
    return this.thumbUrl;
  }

  /**
   * Fields are appended in a fixed order joined by '&', and content_detect and x_oss_process_ary
   * appear only when non-empty. Example: bucket B, fileKey F, mime M, offset 0 and total 100 with
   * no optional fields give
   * "/oss/upload/multipart?bucket=B&filekey=F&mime_type=M&offset=0&total=100" plus a newline.
   * prepareUrls must run first so filekey is set.
   */
  public String buildSignedToken()
  {
    StringBuilder signStr = new StringBuilder();
    signStr.append("/oss/upload/multipart");

    signStr.append("?");

    signStr.append("bucket=");
    signStr.append(getBucket());

    signStr.append("&");

    if (!TextUtils.isEmpty(this.contentDetect)) {
      signStr.append("content_detect=");
      signStr.append(getContentDetect());

      signStr.append("&");
    }

    signStr.append("filekey=");
    signStr.append(getFileUrl());

    signStr.append("&");

    signStr.append("mime_type=");
    signStr.append(getMimeType());

    signStr.append("&");

    signStr.append("offset=");
    signStr.append(getOffset());

    signStr.append("&");

    signStr.append("total=");
    signStr.append(getTotalSize());

    if (!TextUtils.isEmpty(this.processParam)) {
      signStr.append("&");

      signStr.append("x_oss_process_ary=");
      signStr.append(this.processParam);
    }

    signStr.append("\n");
    AppLogger.logTrace("mirror_zh", "OSSUpload:getToken:143: test signStr=" + signStr.toString());
    // If signing throws, the stack trace is printed and an empty token is returned.
    String token = "";
    try {
      byte[] arrayOfByte = HmacSha1Signer.sign(signStr.toString(), this.accessKeySecret);
      token = Base64Encoder.encode(arrayOfByte);
      token = this.accessKeyId + ":" + token;
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    return token;
  }
}
