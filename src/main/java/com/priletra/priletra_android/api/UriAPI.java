/*
 * Recognises custom dgs links from web pages and turns the one native-page link it knows into a
 * page key.
 */
package com.priletra.priletra_android.api;

import android.net.Uri;

public class UriAPI {
    /**
     * html中配置的uri
     */
    public enum UriJudge {
        SHOW_NATIVEPAGE("dgs://showNativePage"),
        RELOAD("dgs:reload");
        private String Uri;

        UriJudge(String Uri) {
            this.Uri = Uri;
        }

        public String getUri() {
            return Uri;
        }
    }

    public static String Urijudge(String url) {
        String url_id = null;
        if (url.contains(UriJudge.SHOW_NATIVEPAGE.getUri())) {
            Uri Uridata = Uri.parse(url);
            if ("/2".equals(Uridata.getPath())) {
                url_id = "more";
            }
        }
        return url_id;
    }
}
