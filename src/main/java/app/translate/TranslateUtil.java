package app.translate;

import app.script.ScriptInfo;

public final class TranslateUtil {

    /**
     * Whether script translates pages: an enabled script whose url, namespace or name speaks of
     * translating.
     */
    public static boolean isApplicable(ScriptInfo script) {
        return script.enabled && script.matches("translate");
    }
}
