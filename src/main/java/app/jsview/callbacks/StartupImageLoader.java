/*
 * Runs on its own thread named "ShowStartImg" and opens a stream over HTTP when the URL starts
 * with "http", which also covers https. Otherwise it opens a local file stream wrapped by Sentry's
 * factory. It decodes the stream into a Bitmap, closes the stream and posts the setImageBitmap
 * call through the renderer's main handler, because views must be changed on the UI thread. I/O
 * failures are only printed.
 */
package app.jsview.callbacks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;
import com.pelravo.js_view_app.view.DefaultStartupRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import io.sentry.instrumentation.file.SentryFileInputStream;

/** Loads the startup image from an http(s) URL or a file path
  * and shows it on the main thread. **/
public final class StartupImageLoader extends Thread {
    public final DefaultStartupRenderer renderer;
    public final String imageUrl;
    public final ImageView imageView;

    public StartupImageLoader(DefaultStartupRenderer renderer, String url, ImageView imageView) {
        super("ShowStartImg");
        this.renderer = renderer;
        this.imageUrl = url;
        this.imageView = imageView;
    }

    @Override public final void run() {
        super.run();
        try {
            InputStream img_stream;
            if (imageUrl.startsWith("http")) {
                HttpConnection cnn = JSViewHttpRequester.getHttpConnection(imageUrl);
                cnn.setDoInput(true);
                cnn.connect();
                img_stream = cnn.getInputStream();
            } else { File f_img;
                if (imageUrl.startsWith("file:///")) f_img = new File(imageUrl.replaceFirst("file://", ""));
                else    if (imageUrl.startsWith("file://")) f_img = new File(imageUrl.replaceFirst("file:/", ""));
                else f_img = new File(imageUrl) ;
                img_stream = SentryFileInputStream.Factory.create(new FileInputStream(f_img), f_img);
            }

            // decodeStream returns null for data it cannot decode, and that null is posted to the
            // view unchanged.
            Bitmap img = BitmapFactory.decodeStream(img_stream);
            img_stream.close(); // !!! MUST close();
            renderer.mMainHandler.post(()-> imageView.setImageBitmap(img));

        } catch (MalformedURLException e) { e.printStackTrace();
        } catch (IOException e) { e.printStackTrace(); }
    }
}
