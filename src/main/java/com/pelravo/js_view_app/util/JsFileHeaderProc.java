package com.pelravo.js_view_app.util;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public class JsFileHeaderProc {
    static final String TAG = "JsFileHeaderProc";

    static final String CONST_KEY_PUBLIC_KEYS = "PublicKeys";
    static final String CONST_KEY_ENCRYPT_CODES = "EncryptCodes";
    static final String CONST_KEY_APP_NAME = "AppName";
    static final int CONST_MD5_HEADER_LENGTH = 9 + 32 + 2;
    /**
     * The stream paths need at least this many bytes and search for the jsvapp marker only within
     * this prefix. Their read buffers are twice this size.
     */
    static final int CONST_MINI_HEADER_LENGTH = 1024;
    /**
     * Shared empty list returned on every failure path. Nothing in this class adds to it.
     */
    static final ArrayList<String> CONST_PUBLIC_KEY_INVALID_LIST = new ArrayList<>();

    /**
     * Filled by the readJsvMd5 methods. infoLength is the size of the whole metadata block, or -1
     * until a marker is found. infoInTail says whether the block ends or starts the data.
     * jsvAppPayLoadLength stays 0 when the block holds only the MD5 marker.
     */
    public static class JsvHeaderBasicInfo {
        int infoLength = -1;
        boolean infoInTail = true;
        int jsvAppPayLoadLength = 0;
    }

    /**
     * parseSuccess becomes true once the JSON payload has parsed, even if no key matched.
     */
    public static class OutputAppData {
        public boolean parseSuccess = false;
        public ArrayList<String> publicKeyList = new ArrayList<>();
        public Bundle miscConfig = new Bundle();
    }

    /**
     * bytes must hold at least 80 bytes, or the String constructor throws. If no marker is found,
     * nothing is added to publicKeyList and parseSuccess stays false.
     */
    public static void getPublicKeyListAndMiscFromByteArray(byte[] bytes, OutputAppData outputAppData) {
        StringBuffer tmpSb = new StringBuffer();
        JsvHeaderBasicInfo jsvHeaderBasicInfo = new JsvHeaderBasicInfo();
        int bytesLen = bytes.length;
        readJsvMd5FromTail(new String(bytes, bytesLen - 80, 80), tmpSb, jsvHeaderBasicInfo);

        // The tail layout takes priority. The head layout is tried only when the last 80
        // characters held no valid MD5 marker.
        if (jsvHeaderBasicInfo.infoLength == -1) {
            readJsvMd5FromHeadDeprecated(new String(bytes, 0, 80), tmpSb, jsvHeaderBasicInfo);
        }

        if (jsvHeaderBasicInfo.infoLength > 0) {
            String bytesMd5 = null;
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                // The hash covers everything outside the metadata block: bytes [0, len -
                // infoLength) for a tail block, and [infoLength, len) for a head block.
                messageDigest.update(bytes,
                        jsvHeaderBasicInfo.infoInTail ? 0 : jsvHeaderBasicInfo.infoLength,
                        bytes.length - jsvHeaderBasicInfo.infoLength);
                bytesMd5 = MD5Util.digitToHex(messageDigest.digest());
            } catch (NoSuchAlgorithmException e) {
                SentryLogcatAdapter.e(TAG, "Md5 get error");
                return;
            }
            analyzeJsvAppData(bytes,
                    jsvHeaderBasicInfo.infoInTail ? bytesLen - jsvHeaderBasicInfo.infoLength : 0,
                    jsvHeaderBasicInfo, bytesMd5, outputAppData);
        }
    }


    /**
     * Reads the file with a single read into a 2048-byte buffer, and reads more only if the
     * payload runs past it. The MD5 to match comes from the caller as packageMd5 and is not
     * computed here.
     */
    public static ArrayList<String> getPublicKeyListAndMiscFromFile(String path, String packageMd5, Bundle outputMiscConfig) {
        byte[] array = new byte[CONST_MINI_HEADER_LENGTH * 2];

        try (FileInputStream fileInputStream = new FileInputStream(path);
             FileInputStream fin = io.sentry.instrumentation.file.SentryFileInputStream.Factory.create(fileInputStream, path)) {

            RequestParams params = new RequestParams();
            ArrayList<String> validList = params.names;
            params.extras = outputMiscConfig;

            ByteSource bs = new ByteSource(array);
            getAppConfigFromStream(fin, -1, bs, params);
            if (bs.position < 0) {
                Log.d(TAG, "no public key");
                return CONST_PUBLIC_KEY_INVALID_LIST;
            }
            ArrayList<String> ret = new ArrayList<>();
            // names and values are parallel lists: values[i] is the decrypted code for public key
            // names[i].
            for (int i = 0; i < validList.size(); i++) {
                if (params.values.get(i).equals(packageMd5)) {
                    ret.add(validList.get(i));
                }
            }
            if (ret.size() > 0) {
                return ret;
            }
            SentryLogcatAdapter.e(TAG, "Error: public key dismatch");
            return CONST_PUBLIC_KEY_INVALID_LIST;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "RuntimeUtils.getJsvMd5() failed", e);
            return CONST_PUBLIC_KEY_INVALID_LIST;
        }
    }

    /**
     * Downloads the whole body, then parses the jsvapp block from it. It hashes everything after
     * the block and returns the keys whose decrypted code equals that digest. If there is no
     * leading block, it falls back to the byte-array tail/head format on the same body.
     */
    public static ArrayList<String> getPublicKeyListAndMiscFromUrl(String urlStr, Bundle outputMiscConfig) {
        try {
            Log.d(TAG, "url:[" + urlStr + "]");
            InputStream inputStream = null;
            URL url = new URL(urlStr);
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Asking for identity encoding keeps the body uncompressed, so its size matches
                // the reported content length.
                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                httpURLConnection.setRequestProperty("User-Agent", "Chrome/84.0.4147.105");
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setReadTimeout(10000);
                // Redirects are not followed, so any 3xx reply takes the failure branch below.
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setDoInput(true);
                if (httpURLConnection.getResponseCode() == 200 || httpURLConnection.getResponseCode() == 206) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    Log.d(TAG, "get remote file failed for ret-code=" + httpURLConnection.getResponseCode());
                    return CONST_PUBLIC_KEY_INVALID_LIST;
                }
                if (inputStream == null) {
                    Log.d(TAG, "open stream failed");
                    return CONST_PUBLIC_KEY_INVALID_LIST;
                }

                // A reply without a content length reports -1 and is rejected, because readBody
                // needs a length.
                int length = httpURLConnection.getContentLength();
                if (length < 0) {
                    Log.d(TAG, "remote file length unknown");
                    return CONST_PUBLIC_KEY_INVALID_LIST;
                }
                // Passing buffer.length below lets getAppConfigFromStream keep reading until it
                // has the whole body or its buffer is full.
                byte[] buffer = readBody(inputStream, length);
                InputStream bodyStream = new ByteArrayInputStream(buffer);
                RequestParams params = new RequestParams();
                ArrayList<String> validList = params.names;
                params.extras = outputMiscConfig;

                ByteSource bs = new ByteSource(buffer);
                getAppConfigFromStream(bodyStream, buffer.length, bs, params);
                if (bs.position < 0) {
                    Log.d(TAG, "remote no public key");
                    JsFileHeaderProc.OutputAppData jsvAppData = new JsFileHeaderProc.OutputAppData();
                    jsvAppData.miscConfig = outputMiscConfig;
                    SentryLogcatAdapter.e(TAG, new String(buffer));
                    // This fallback returns publicKeyList directly, so a failure here yields a
                    // fresh empty list rather than the shared invalid one.
                    getPublicKeyListAndMiscFromByteArray(buffer, jsvAppData);
                    return jsvAppData.publicKeyList;
                }

                String urlMd5;
                try {
                    MessageDigest md5digest = MessageDigest.getInstance("MD5");
                    int idxStart;
                    // Hashes from bs.position, the first byte after the metadata block, up to
                    // bs.limit. It then refills buffer from bodyStream and hashes from index 0
                    // until a read returns no bytes. Bytes before and inside the block are never
                    // hashed.
                    while (true) {
                        idxStart = bs.position;
                        md5digest.update(buffer, idxStart, bs.limit - idxStart);
                        bs.position = 0;
                        bs.limit = bodyStream.read(buffer);
                        if (bs.limit <= 0) break;
                    }
                    urlMd5 = MD5Util.digitToHex(md5digest.digest());
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "get remote md5 error");
                    return CONST_PUBLIC_KEY_INVALID_LIST;
                }

                ArrayList<String> ret = new ArrayList<>();
                for (int i = 0; i < validList.size(); i++) {
                    if (urlMd5.equals(params.values.get(i))) {
                        ret.add(validList.get(i));
                    }
                }

                if (ret.size() == 0) {
                    SentryLogcatAdapter.e(TAG, "Error: remote public key dismatch");
                    return CONST_PUBLIC_KEY_INVALID_LIST;
                }

                return ret;

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Get remote public key failed,", e);
            return CONST_PUBLIC_KEY_INVALID_LIST;
        }
    }

    /**
     * Reads at most length bytes in 2048-byte chunks, and stops early if the stream ends, so the
     * result can be shorter. Example: length 5000 takes reads of 2048, 2048 and 904.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, CONST_MINI_HEADER_LENGTH * 2));
        byte[] chunk = new byte[CONST_MINI_HEADER_LENGTH * 2];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) break;
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Fills dataSource.data from dataSource.limit and finds the jsvapp block in the first 1024
     * bytes. It reads the JSON payload, refilling from the stream when it runs past the buffer,
     * and records the key/code pairs in params. On success dataSource.position is the index just
     * past the block and its 2 trailing bytes. On any failure it is -1.
     */
    private static void getAppConfigFromStream(InputStream inputStream, int contentLength,
                                               ByteSource dataSource, RequestParams params) throws IOException {
        int totalBytes = 0;
        // With contentLength <= 0 this reads only once. Otherwise it repeats until it holds
        // contentLength bytes or a full buffer.
        do {
            int bytesRead = inputStream.read(dataSource.data, dataSource.limit,
                    dataSource.data.length - dataSource.limit);
            totalBytes = dataSource.limit + bytesRead;
            dataSource.limit = totalBytes;

        } while (contentLength > 0 && totalBytes < contentLength && totalBytes < dataSource.data.length);

        int idxStart = -1;
        int idxEnd = -1;
        if (totalBytes < CONST_MINI_HEADER_LENGTH) {
            dataSource.position = -1;
            return;
        }

        String headerLine = new String(dataSource.data, 0, CONST_MINI_HEADER_LENGTH);

        idxStart = headerLine.indexOf("*//*jsvapp:");
        // A marker at index 0 counts as missing, just like no match.
        if (idxStart <= 0) {
            dataSource.position = -1;
            return;
        }
        int jsvAppSize = 0;
        int offset = 9 + 2;
        idxEnd = headerLine.indexOf(":", idxStart + offset);
        String jsvAppSizeStr = new String(headerLine.substring(idxStart + offset, idxEnd));
        jsvAppSize = Integer.parseInt(jsvAppSizeStr);
        offset += jsvAppSizeStr.length() + 1;
        idxStart += offset;

        StringBuilder strbuilder = new StringBuilder();
        int sizeToRead = jsvAppSize;
        int sizeToCopy = 0;

        // the payload may span several reads of the buffer
        while (true) {
            // Copies the smaller of what is left in the buffer and what is left of the payload.
            // When the buffer runs out, it is refilled from index 0 and the loop continues.
            if (dataSource.limit - idxStart > sizeToRead) {
                sizeToCopy = sizeToRead;
                sizeToRead = 0;
            } else {
                sizeToCopy = dataSource.limit - idxStart;
                sizeToRead -= sizeToCopy;
            }
            strbuilder.append(new String(dataSource.data, idxStart, sizeToCopy));
            idxStart += sizeToCopy;
            if (sizeToRead == 0) {
                // Skips the 2 bytes after the payload. If they lie past the buffer end, the buffer
                // is refilled and idxStart is rebased onto it.
                idxStart += 2;
                if (idxStart > dataSource.limit) {
                    idxStart -= dataSource.limit;
                    dataSource.limit = inputStream.read(dataSource.data);
                }
                break;
            }
            dataSource.limit = inputStream.read(dataSource.data);
            if (dataSource.limit < 0) {
                dataSource.position = -1;
                return;
            }
            idxStart = 0;
        }

        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject(strbuilder.toString());
            // EncryptCodes must have at least as many entries as PublicKeys, or getString throws
            // and the whole block is rejected.
            JSONArray a = jsonobj.getJSONArray(CONST_KEY_PUBLIC_KEYS);
            JSONArray b = jsonobj.getJSONArray(CONST_KEY_ENCRYPT_CODES);

            for (int i = 0; i < a.length(); ++i) {
                String arrA = a.getString(i);
                String arrB = b.getString(i);
                String decryptData = RsaDecryptPublic.decrypt(arrA, arrB);
                params.names.add(arrA);
                params.values.add(decryptData);
            }
            // Keys are recorded before this copy. A JSONException here still leaves them in
            // params, but position -1 makes every caller discard them.
            processJSONObject(jsonobj, params.extras, true);
        } catch (JSONException e) {
            dataSource.position = -1;
            SentryLogcatAdapter.e(TAG, "JSON error,", e);
            return;
        }
        dataSource.position = idxStart;
        return;
    }

    /**
     * Copies string values, nested objects (as Bundles) and arrays (as string lists) into misc.
     * Other types, such as numbers and booleans, are logged and dropped. The key skip applies only
     * at the top level, because the recursive call passes false.
     */
    private static void processJSONObject(JSONObject jsonObject, Bundle misc, boolean skipPublicKeys) throws JSONException {
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = (String)it.next();
            if (skipPublicKeys && (CONST_KEY_ENCRYPT_CODES.equals(key) || CONST_KEY_PUBLIC_KEYS.equals(key))) {
                continue;
            }

            Object obj = jsonObject.get(key);
            if (obj instanceof String) {
                misc.putString(key, (String)obj);
            } else if (obj instanceof JSONObject) {
                Bundle subMisc = new Bundle();
                processJSONObject((JSONObject)obj, subMisc, false);
                misc.putBundle(key, subMisc);
            } else if (obj instanceof JSONArray) {
                ArrayList<String> strArray = new ArrayList<>();
                processJSONArray((JSONArray)obj, strArray);
                misc.putStringArrayList(key, strArray);
            } else {
                SentryLogcatAdapter.w(TAG, "Unknown type of key=" + key);
            }
        }
    }

    /**
     * Elements for which optString yields null are skipped.
     */
    private static void processJSONArray(JSONArray jsonArray, ArrayList<String> strArray) {
        for (int i=0;i<jsonArray.length();++i) {
            String item = jsonArray.optString(i, null);
            if (item != null) {
                strArray.add(item);
            }
        }
    }

    /**
     * Extracts the JSON payload from the located block and decrypts each code. Keys whose code
     * equals bytesMd5, the hash of the content outside the block, go into publicKeyList. A block
     * holding only the MD5 marker has a zero-length payload, which fails to parse, so parseSuccess
     * stays false.
     */
    private static void analyzeJsvAppData(byte[] bytes, int bytesOffset, JsvHeaderBasicInfo jsvHeaderBasicInfo, String bytesMd5,
                                          OutputAppData outputAppData) {
        String jsvApp;

        int jsvAppHlenth = jsvHeaderBasicInfo.infoLength - CONST_MD5_HEADER_LENGTH;
        if (!jsvHeaderBasicInfo.infoInTail) {
            // Head layout: the payload starts after the 43-byte MD5 marker and the jsvapp prefix.
            // Example: payload 120 gives infoLength 178 and jsvAppHlenth 135, so the payload
            // starts at 43 + (135 - 120 - 2) = 56.
            jsvApp = new String(bytes,
                            bytesOffset + CONST_MD5_HEADER_LENGTH + (jsvAppHlenth -
                            jsvHeaderBasicInfo.jsvAppPayLoadLength - 2),
                            jsvHeaderBasicInfo.jsvAppPayLoadLength, Charset.forName("UTF-8"));
        } else {
            // Tail layout: the block holds the size digits twice, so half of its non-payload part
            // precedes the payload. Example: payload 120 gives infoLength 189 and jsvAppHlenth
            // 146, so the payload starts (146 - 120) / 2 = 13 bytes past bytesOffset.
            jsvApp = new String(bytes, (jsvAppHlenth -
                            jsvHeaderBasicInfo.jsvAppPayLoadLength) / 2 + bytesOffset,
                            jsvHeaderBasicInfo.jsvAppPayLoadLength, Charset.forName("UTF-8"));
        }

        JSONObject jsonobj = null;
        ArrayList<String> subA = new ArrayList<>();
        ArrayList<String> subB = new ArrayList<>();
        try {
            jsonobj = new JSONObject(jsvApp);
            JSONArray a = jsonobj.getJSONArray(CONST_KEY_PUBLIC_KEYS);
            JSONArray b = jsonobj.getJSONArray(CONST_KEY_ENCRYPT_CODES);

            for (int i = 0; i < a.length(); ++i) {
                String arrA = a.getString(i);
                String arrB = b.getString(i);
                String decryptData = RsaDecryptPublic.decrypt(arrA, arrB);
                subA.add(arrA);
                subB.add(decryptData);
            }
            processJSONObject(jsonobj, outputAppData.miscConfig, true);
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "JSON error,", e);
            return;
        }

        for (int i = 0; i < subA.size(); ++i) {
            if (subB.get(i).equals(bytesMd5)) {
                outputAppData.publicKeyList.add(subA.get(i));
            }
        }
        outputAppData.parseSuccess = true;
    }

    private static void readJsvMd5FromTail(String fileTail, StringBuffer jsvMd5, JsvHeaderBasicInfo jsvHeaderBasicInfo) {
        int length = fileTail.length();
        int strIdx = length - 43;
        int endIdx = fileTail.indexOf("/*jsvmd5:", strIdx);
        int finalIdx = fileTail.indexOf("*/", strIdx);

        if (!(endIdx != strIdx || finalIdx < 0)) {
            ++endIdx;
            jsvMd5.setLength(0);
            jsvMd5.append(fileTail.substring(endIdx + 8, finalIdx));
            length -= 9;
            strIdx = length - 43;
            if (!(fileTail.indexOf(":jsvapp*/", strIdx) != strIdx)) {
                String str_jsvAppLenth = fileTail.substring(strIdx - 10, strIdx);
                int startIdx = str_jsvAppLenth.lastIndexOf(":") + 1;
                String jsvAppSizeStr = str_jsvAppLenth.substring(startIdx);
                jsvHeaderBasicInfo.jsvAppPayLoadLength =
                        Integer.parseInt(jsvAppSizeStr);
                // The block is 43 for the MD5 marker plus twice the size digits, 20 fixed
                // characters and the payload. Example: size "120" gives 43 + (6 + 18 + 120 + 2) =
                // 189.
                jsvHeaderBasicInfo.infoLength = 43 + (jsvAppSizeStr.length() * 2 + 18 +
                        jsvHeaderBasicInfo.jsvAppPayLoadLength + 2);
            } else {
                // Only the MD5 marker is present, so the payload length stays 0.
                jsvHeaderBasicInfo.infoLength = 43;
            }
        }
    }

    private static void readJsvMd5FromHeadDeprecated(String fileBody, StringBuffer jsvMd5, JsvHeaderBasicInfo jsvHeaderBasicInfo) {
        int startIdx = fileBody.indexOf("/*jsvmd5:");
        int endIdx = fileBody.indexOf("*/");

        if (!(startIdx != 0 || endIdx < 0)) {
            jsvMd5.setLength(0);
            jsvMd5.append(fileBody.substring(startIdx + 9, endIdx));
            int idxNow = endIdx + 2;

            startIdx = fileBody.indexOf("/*jsvapp:", idxNow);
            // Without an adjoining jsvapp block, the info is just the MD5 marker.
            if (startIdx != idxNow) {
                jsvHeaderBasicInfo.infoLength = idxNow;
                jsvHeaderBasicInfo.infoInTail = false;
            } else {
                endIdx = fileBody.indexOf(":", startIdx + 9);
                String jsvAppSizeStr = new String(fileBody.substring(startIdx + 9, endIdx));
                jsvHeaderBasicInfo.jsvAppPayLoadLength = Integer.parseInt(jsvAppSizeStr);
                // The block is the MD5 marker, the 9-character prefix, the size digits, a colon,
                // the payload and 2 trailing bytes. Example: a 32-digit digest and size 120 give
                // 43 + 9 + 3 + 1 + 120 + 2 = 178.
                idxNow += 9 + jsvAppSizeStr.length();
                idxNow += 1 + jsvHeaderBasicInfo.jsvAppPayLoadLength;
                jsvHeaderBasicInfo.infoLength = idxNow + 2;
                jsvHeaderBasicInfo.infoInTail = false;
            }
        }
    }

}
