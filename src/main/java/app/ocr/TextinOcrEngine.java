package app.ocr;

import app.files.AppHelper;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.http.HttpResponse;
import app.text.StringHelper;

import h8.p_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextinOcrEngine implements OcrEngine {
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
            this.cookie = "";
            NetworkUtils.fetch(
                    "https://tools.textin.com/text_recognize",
                    new CookieInterceptor(this));
            if (StringUtils.isEmpty(this.cookie)) return "";
        }

        File imageFile = new File(imagePath);
        imageFile.getName();
        URLConnection.guessContentTypeFromName(imageFile.getName());
        TreeMap headers = p_2.g(
                "Cookie", this.cookie, "Origin", "https://tools.textin.com",
                "Referer", "https://tools.textin.com/text_recognize", "Host",
                "api.textin.com", "User-Agent", NetworkUtils.USER_AGENT).h();
        HttpResponse response;
        try {
            response =
                    NetworkUtils.post(headers, new FileInputStream(imageFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            response = new HttpResponse();
        }
        String result = response.message;
        String body = result;
        int code = response.code;
        boolean success = code >= 200 && code < 300;
        if (!success) body = "";

        StringBuilder result2 = new StringBuilder();
        Matcher matcher = TEXT_PATTERN.matcher(body);
        String block;
        while (matcher.find()) {
            StringBuilder sb = StringHelper.builder(result2.toString());
            block = matcher.group(1);
            sb.append(block);
            sb.append(" ");
            result2 = new StringBuilder(sb.toString());
        }
        String result3 = result2.toString();
        block = AppHelper.punctuationPattern.matcher(result3).replaceAll(" ").trim();
        result3 = block;
        return result3;
    }
}
