/*
 * Receiver contract: a Watched hands Content to implementations through updateNotify.
 */
package com.priletra.priletra_android.watch;

import com.priletra.priletra_android.bean.Content;

public interface Watcher {

    public void updateNotify(Content content);

}
