package app.ocr;

import androidx.activity.n_2;

import app.files.AppHelper;
import app.files.NetworkUtils;
import app.files.StringUtils;

import h8.a0_2;
import h8.p_2;
import h8.s_2;
import h8.t_2;
import h8.u;
import h8.w;
import h8.x_2;
import h8.z_2;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UuOcrEngine implements OcrEngine {
    public String token;
    public static Pattern ROWS_PATTERN = Pattern.compile("\"rows\":\\s*\\[(.*?)\\]");
    public static Pattern TOKEN_PATTERN =
            Pattern.compile(n_2.v("{}\\s*=\\s*'([\\S]{27})'", "token"));
    public static final Pattern USER_ID_PATTERN =
            Pattern.compile(
                    n_2.v("{}=([^;]*);", "userId"));

    @Override
    public final String getUrl() {
        return "https://api.uutool.cn/photo/ocr/";
    }

    @Override
    public final String recognize(final String imagePath) {
        if (StringUtils.isEmpty(imagePath)) return "";

        if (StringUtils.isEmpty(this.token)) {
            this.token = null;
            NetworkUtils.fetch("https://uutool.cn/ocr/",
                    new UuCookieInterceptor(this));
            if (StringUtils.isEmpty(this.token)) return "";
        }
        File imageFile = new File(imagePath);
        String name = imageFile.getName();
        String contentTypeFromName = URLConnection.guessContentTypeFromName(imageFile.getName());
        u client = new u();
        t_2.a_2 partBuilder = new t_2.a_2();
        partBuilder.c(t_2.f);
        partBuilder.a("token", this.token);
        s_2 type = null;

        try {
            type = s_2.a(contentTypeFromName);
        } catch (IllegalArgumentException ignored) {
        }

        z_2 fileRequestBody = new z_2(type, imageFile);
        t_2.b_2 body = t_2.b_2.a("file", name, fileRequestBody);
        partBuilder.c_3.add(body);
        t_2 multipartBody = partBuilder.b();
        p_2 headers = p_2.g("User-Agent", NetworkUtils.USER_AGENT);
        x_2.a_2 requestBuilder = new x_2.a_2();
        requestBuilder.d("https://api.uutool.cn/photo/ocr/");
        requestBuilder.c = headers.e();
        requestBuilder.b("POST", multipartBody);
        x_2 request = requestBuilder.a();
        String result = "";
        try {
            a0_2 response = w.b(client, request, false).a();
            if (response != null) {
                try {
                    if (response.j()) {
                        result = response.g.m();
                    } else {
                        result = "";
                    }
                } catch (Throwable e) {
                    try {
                        response.close();
                    } catch (Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }
                    throw e;
                }
                response.close();
            } else {
                result = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String text = result;
        String finalResult = "";
        Matcher matcher = ROWS_PATTERN.matcher(text);
        if (matcher.find(0)) {
            finalResult = matcher.group(1);
        }

        text = AppHelper.punctuationPattern.matcher(finalResult).replaceAll(" ").trim();
        return text;
    }
}
