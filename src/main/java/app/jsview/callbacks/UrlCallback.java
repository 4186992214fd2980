/*
 * Serves two roles, chosen by constructor. Built with a parent, warm-up info and parameters, it
 * handles the result of resolving a mini-app URL. On success it merges the stored parameters into
 * the parsed ones and posts a WarmUpRunnable to the parent. On failure it logs, then either opens
 * the stored parameters in a new tab or sets warm-up state 3. Built with an algorithm name, it
 * holds a Mac and a byte buffer that updateMacBlocks drains into the Mac.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.js_view_app.view.WarmUpInfo;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

import javax.crypto.Mac;
import io.sentry.android.core.SentryLogcatAdapter;

public final class UrlCallback implements ParserCallback
{
  
  public final Object context;
  
  /**
   * Holds the MiniAppParams in the first constructor and the Mac in the second, so each cast below
   * works only for the matching constructor.
   */
  public final Cloneable mac;
  
  public final int       macLength;
  
  public final Object holder;
  
  
  public UrlCallback(JSViewParent parent,
                     int macLength,
                     WarmUpInfo warmUpInfo,
                     MiniAppParams params)
  {
    this.holder = parent;
    this.mac = params;
    this.context = warmUpInfo;
    this.macLength = macLength;
  }
  
  
  public UrlCallback(String algorithm)
  {
    this.context = algorithm;
    this.holder = new ByteArrayOutputStream(4096);
    try
    {
      this.mac = Mac.getInstance(algorithm);
      this.macLength = ((Mac) this.mac).getMacLength();
    }
    catch (NoSuchAlgorithmException error)
    {
      // An unknown algorithm name surfaces as an unchecked exception from the constructor.
      throw new RuntimeException(error);
    }
  }
  
  
  @Override
  public final void callback(int errorCode,
                             MiniAppParams params,
                             Collection bags)
  {
    // 1 means the url was parsed
    if (errorCode == 1)
    {
      params.replace((MiniAppParams) this.mac);
      ((JSViewParent) this.holder).post(new WarmUpRunnable(
                                                           this,
                                                           (WarmUpInfo) this.context,
                                                           params,
                                                           this.macLength,
                                                           1));
    }
    else
    {
      SentryLogcatAdapter.e("JSViewParent", "Get Min App Url failed, reason:" + errorCode);
      WarmUpInfo warmUpInfo = (WarmUpInfo) this.context;
      if (warmUpInfo.getWarmUpState() == 2
          && ((JSViewParent) this.holder).mJsViewController != null)
      {
        ((JSViewParent) this.holder).mJsViewController.openMiniAppInNewTab((MiniAppParams) this.mac);
      }
      else
      {
        warmUpInfo.setWarmUpState(3);
      }
    }
  }
  
  
  public final void updateMacBlocks(int macLen)
  {
    ByteArrayOutputStream input = (ByteArrayOutputStream) this.holder;
    byte[] macBytes = input.toByteArray();
    // The last macLen bytes are kept out of the Mac. For example, 37 buffered bytes with macLen 8
    // give 29, fed as chunks of 16 and 13; if macLen exceeds the buffer length, nothing is fed.
    int macDataLength = macBytes.length - macLen;
    
    int chunkSize = 16; // 每次更新16字节
    int offset = 0;
    while (offset < macDataLength)
    {
      int chunkEnd = offset + chunkSize;
      if (chunkEnd > macDataLength)
      {
        chunkEnd = macDataLength;
        chunkSize = chunkEnd - offset;
      }
      ((Mac) this.mac).update(macBytes, offset, chunkSize);
      offset += chunkSize; // 移动到下一个块
    }
    // The buffer is emptied in every case, so the held-back tail bytes are discarded too.
    input.reset();
  }
  
}
