package com.dalmevik.framework.android.xml.generic;

/**
 * Receives the progress of a GenericItemLoader. Every call arrives on the UI thread.
 */
public interface GenericItemLoaderDelegate {

    void loaderStarted(Object loader);

    void loaderItemReady(Object loader, GenericItem item, boolean fromCache);

    void loaderFinished(Object loader, int itemCount);

    void loaderCancelled(Object loader);

    void loaderError(Object loader, Throwable error);
}
