package com.cynezo.android.jeeves.content;

import android.os.Binder;

public final class ContentServiceImpl$Binder extends Binder {

    final ContentServiceImpl service;

    /**
     * Holds a direct reference, so it only works for clients in the same process.
     */
    public ContentServiceImpl$Binder(final ContentServiceImpl service) {
        super();
        this.service = service;
    }

    public final ContentService getService() { return service; }
}
