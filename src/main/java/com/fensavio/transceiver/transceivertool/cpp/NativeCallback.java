package com.fensavio.transceiver.transceivertool.cpp;

/**
 * Receiver of the native continuous ping results.
 */
public interface NativeCallback {
}
