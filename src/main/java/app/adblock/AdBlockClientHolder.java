/*
 * Holds one main ad-block client per holder, plus a static, insertion-ordered map of extra named
 * clients.
 */
package app.adblock;

import com.alvaza.browser.adblockclient.AdBlockClient;

import java.util.LinkedHashMap;

public final class AdBlockClientHolder {
    public AdBlockClient client;

    public static LinkedHashMap<String, AdBlockClient> clients = new LinkedHashMap<>();
}
