/*
 * Lets a handler run on a given Looper without keeping its owner alive. The owner is held weakly,
 * and a message that arrives after the owner has been collected is dropped without calling the
 * subclass. Subclasses implement the two-argument handleMessage, which receives the owner.
 */
package com.garrador.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on a given Looper that holds its owner weakly; messages are passed on only while the
 * owner lives.
 */
public abstract class WeakReferenceHandler<T> extends Handler {
    private final WeakReference<T> reference;

    public WeakReferenceHandler(Looper looper, T reference) {
        super(looper);
        this.reference = new WeakReference<T>(reference);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = reference.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T reference, Message msg);
}
