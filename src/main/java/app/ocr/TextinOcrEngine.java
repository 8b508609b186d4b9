/*
 * Recognizes text in an image through a web service. If no session cookie is held, recognize first
 * fetches a page with CookieInterceptor to obtain one. It then uploads the image with browser-like
 * headers and joins every "text" string found in the reply. The cookie field is shared with the
 * interceptor and kept across calls, so later calls skip the fetch. An empty path, no cookie after
 * the fetch, or a status outside 200–299 all yield an empty string.
 */
package app.ocr;

import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.http.HttpResponse;
import app.text.StringFormatter;

import okhttp3.Headers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextinOcrEngine implements OcrEngine {
    /**
     * Captures the characters between the quotes that follow text":, so "text":"Hello" yields
     * Hello. Any quote character ends the capture.
     */
    public static Pattern TEXT_PATTERN = Pattern.compile("text\":\"([^\"]*)\"");
    public String cookie;

    @Override
    public final String getUrl() {
        return "https://api.textin.com/home/user_trial_ocr?service=text_recognize_3d1";
    }

    @Override
    public final String recognize(final String imagePath) {
        if (StringUtils.isEmpty(imagePath)) return "";

        if (StringUtils.isEmpty(this.cookie)) {
            // Resetting the cookie to "" makes the interceptor append to an empty string rather
            // than to null. If the fetch adds nothing, recognition stops with "".
            this.cookie = "";
            NetworkUtils.fetchText(
                    "https://tools.textin.com/text_recognize",
                    new CookieInterceptor(this));
            if (StringUtils.isEmpty(this.cookie)) return "";
        }

        File imageFile = new File(imagePath);
        imageFile.getName();
        URLConnection.guessContentTypeFromName(imageFile.getName());
        Headers pairs = Headers.of(
                "Cookie", this.cookie, "Origin", "https://tools.textin.com",
                "Referer", "https://tools.textin.com/text_recognize", "Host",
                "api.textin.com", "User-Agent", NetworkUtils.userAgent);
        // uploadOcrImage reads one String value per header name.
        TreeMap<String, String> headers = new TreeMap<>();
        // TreeMap orders the headers by name. pairs.get returns the last value for a name, and
        // each name here appears once.
        for (String name : pairs.names()) headers.put(name, pairs.get(name));
        HttpResponse response;
        try {
            response =
                    NetworkUtils.uploadOcrImage(headers, new FileInputStream(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response = new HttpResponse();
        }
        String result = response.message;
        String body = result;
        int code = response.code;
        // Example: code 204 counts as success and 404 does not. A failed reply is matched as an
        // empty body, which yields no text.
        boolean success = code >= 200 && code < 300;
        if (!success) body = "";

        StringBuilder result2 = new StringBuilder();
        Matcher matcher = TEXT_PATTERN.matcher(body);
        String block;
        while (matcher.find()) {
            // Each match is appended followed by a space, so matches Hello and World build "Hello
            // World ".
            StringBuilder sb = StringFormatter.builder(result2.toString());
            block = matcher.group(1);
            sb.append(block);
            sb.append(" ");
            result2 = new StringBuilder(sb.toString());
        }
        String result3 = result2.toString();
        // Characters matched by the shared punctuation pattern become spaces, and trimming removes
        // the trailing space left by the loop.
        block = ToastUtils.punctuationPattern.matcher(result3).replaceAll(" ").trim();
        result3 = block;
        return result3;
    }
}
