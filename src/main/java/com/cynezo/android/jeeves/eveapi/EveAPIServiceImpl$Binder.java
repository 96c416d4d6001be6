package com.cynezo.android.jeeves.eveapi;

import android.os.Binder;

/**
 * Local binder handing clients the service instance directly, so it works only in the same
 * process.
 */
public final class EveAPIServiceImpl$Binder extends Binder {
    final EveAPIServiceImpl service;
    public EveAPIServiceImpl$Binder(EveAPIServiceImpl service) {
        super();
        this.service = service;
    }

    public final EveAPIService getService() {
        return service;
    }
}
