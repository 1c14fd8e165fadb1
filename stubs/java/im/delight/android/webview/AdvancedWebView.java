// 替代品：代替 Android-AdvancedWebView 库，只留 TestActivity 实现的 Listener 接口。
package im.delight.android.webview;

import android.graphics.Bitmap;

/**
 * Only the Listener interface exists; the view itself cannot be constructed.
 */
public class AdvancedWebView {

    private AdvancedWebView() {
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);

        void onExternalPageRequest(String url);
    }
}
