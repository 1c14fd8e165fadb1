/*
 * Subject contract for registering watchers and pushing Content to them.
 */
package com.priletra.priletra_android.watch;

import com.priletra.priletra_android.bean.Content;

public interface Watched {

    void add(Watcher watcher);

    void remove(Watcher watcher);

    void notifyWatcher(Content content);
}
