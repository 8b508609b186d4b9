/*
 * Contract for text recognition engines: recognize takes an image path and returns the recognized
 * text, and getUrl returns the service endpoint.
 */
package app.ocr;

public interface OcrEngine {
    String recognize(final String imagePath);

    String getUrl();
}
