package app.ocr;

public interface OcrEngine {
    String recognize(final String str);

    String getUrl();
}
