/*
 * Clients call serviceRef.get() to reach the service; it gives null once the service has been
 * collected, so they must check it.
 */
package com.mivorio.dev516441.app513259;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that the app's services hand to their clients: a weak reference to the service.
 */
public class ServiceBinder<S> extends Binder {
    public final WeakReference<S> serviceRef;

    public ServiceBinder(S service) {
        serviceRef = new WeakReference<S>(service);
    }
}
