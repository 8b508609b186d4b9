package app.files;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/* The two icon files of a page: FaviconFetcher writes an inline icon under the host key and under
   the root-domain key, and loadBitmap reads back the same two keys. */
public class FaviconKeyTest {

    @Test
    public void inlineIconMirrorKeyIsTheRootDomainKeyLoadBitmapReads() {
        String page = "https://m.news.example.com.cn/a/b?x=1";
        String written = NetworkUtils.getFaviconKey("https://" + NetworkUtils.getRootDomain(page));
        assertEquals(NetworkUtils.buildFaviconPath(NetworkUtils.getRootDomain(page)), written);
        assertEquals("example_com_cn/favicon.ico", written);
        assertEquals("m_news_example_com_cn/favicon.ico", NetworkUtils.getFaviconKey(page));
    }
}
