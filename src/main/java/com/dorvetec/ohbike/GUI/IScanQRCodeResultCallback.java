/*
 * Receives the text decoded from a scanned QR code.
 */
package com.dorvetec.ohbike.GUI;

public interface IScanQRCodeResultCallback {
    void OnScanResultCallbak(String string);
}
