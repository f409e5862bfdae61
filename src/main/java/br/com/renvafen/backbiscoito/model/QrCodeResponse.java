/*
 * Holder for a Pix charge's QR code, with its encoded image and payload, returned as JSON by the
 * charge endpoint.
 */
package br.com.renvafen.backbiscoito.model;

public class QrCodeResponse {
    private String encodedImage;
    private String payload;

    public String getEncodedImage() {
        return encodedImage;
    }

    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
