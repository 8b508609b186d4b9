/*
 * Checks SniffUtils.detectMediaType, which sorts a URL with an optional content type into stream,
 * video, audio, doc or null, testing extension, content type, query and host in that order, and
 * extractExtension on a name ending in a dot.
 */
package app.sniff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SniffUtilsTest {

    @Test
    public void detectsMediaByExtensionThenContentTypeThenQueryThenHost() {
        // The query and fragment are cut before the extension is read, so m3u8 gives stream.
        assertEquals("stream", SniffUtils.detectMediaType("https://a.com/live/index.m3u8?x=1#f", null));
        // A media extension decides even when the content type says HTML.
        assertEquals("video", SniffUtils.detectMediaType("https://a.com/clip.mp4", "text/html"));
        assertEquals("audio", SniffUtils.detectMediaType("https://a.com/get", "audio/mpeg"));
        // With no extension or type, the Mime query parameter is URL-decoded and read, its name
        // matched in any case.
        assertEquals("video", SniffUtils.detectMediaType("https://a.com/get?id=3&Mime=video%2Fmp4", null));
        // The listed hosts count as video by their domain suffix, with no extension needed.
        assertEquals("video", SniffUtils.detectMediaType("https://x.bytecdn.com/abc", null));
        assertEquals("video", SniffUtils.detectMediaType("https://v3.douyin.com/abc", null));
        // A play path on a listed host is video too.
        assertEquals("video", SniffUtils.detectMediaType("https://www.douyin.com/aweme/v1/play/?a=1", null));
    }

    @Test
    public void webAssetsAndLookalikeHostsAreNotMedia() {
        // A script extension rules out media even under a video content type.
        assertNull(SniffUtils.detectMediaType("https://a.com/app.js", "video/mp4"));
        // This host only ends with the same letters, with no dot before them, so it is not
        // matched.
        assertNull(SniffUtils.detectMediaType("https://notbytecdn.com/abc", null));
        assertNull(SniffUtils.detectMediaType("https://a.com/page", "text/html"));
        // A name ending in a dot gives null, not an empty extension.
        assertNull(SniffUtils.extractExtension("https://a.com/file."));
    }

    @Test
    public void anApiAnswerIsNotADocumentButAPdfIs() {
        // JSON from an API path is not classified, while a PDF content type gives doc.
        assertNull(SniffUtils.detectMediaType("https://a.com/api/list", "application/json"));
        assertEquals("doc", SniffUtils.detectMediaType("https://a.com/get", "application/pdf"));
    }
}
