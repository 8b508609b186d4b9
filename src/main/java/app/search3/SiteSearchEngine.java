/*
 * Search engine presets for sites that are searched through a page script, plus engines that stand
 * for an installed app's activity. The mode constructor fills CSS selectors for the input box and
 * send button, and for mode 5 a custom script. The ActivityInfo constructor builds an app entry
 * that getIcon and isApp recognise.
 */
package app.search3;

import android.content.pm.ActivityInfo;

import androidx.activity.n_2;
import androidx.annotation.DrawableRes;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

public final class SiteSearchEngine extends SearchEngine {

    public SiteSearchEngine(String name, String url, String suggestUrl) {
        super(name, R.mipmap.metaso64t, url, suggestUrl, "", false);
        // buildUrl appends this after the keyword as an extra parameter joined with &.
        this.suggestParam = "vc=YOUR_VC_CODE";
        this.scriptEnabled = true;
    }

    public SiteSearchEngine(String name, @DrawableRes int icon, String url, String suggestUrl, int mode) {
        super(name, icon, url, suggestUrl, "", false);
            // Every mode enables the script; any mode other than 4 or 5 gets the textarea and
            // icon-button selectors.
            switch (mode) {
                case 4:
                    this.inputSelector = ".adm-text-area-element";
                    this.sendSelector = ".QuestionInput_sendArrow__lsIhv";
                    this.scriptEnabled = true;
                    break;
                case 5:
                    this.sendSelector = ".VAtmtpqL";
                    // Sets the editor's text in three ways, then calls onClick from the first
                    // property of the send element whose key contains reactProps. The script uses
                    // txtName, sendName and kw without declaring them.
                    this.inputScript = " () => {searchInput = document.querySelector(txtName);\nsendDiv = document.querySelector(sendName) ;\nconsole.log('wenxinsearchInput start, txtName:{},searchInput:{},sendDiv:{};', txtName,searchInput,sendDiv);\nif(searchInput){\nlet me = new Event('input', { bubbles: true});\nsearchInput.dispatchEvent(me);\nsearchInput.textContent=kw;searchInput.outerText=kw;searchInput.innerHTML='<p class=\"yc-editor-paragraph\"><span data-lexical-text=\"true\">'+kw+'</span></p>';console.log('wenxinsearchInput start, tagName:{}, searchInput.innerText:{}, searchInput.outerText:{}, innerHTML:{}', searchInput.tagName,searchInput.innerText, searchInput.outerText,searchInput.innerHTML  );\nif(sendDiv){\nfor (let key in sendDiv) {\nlet reactProps = sendDiv[key];\nif(key.includes('reactProps')){reactProps.onClick();\nbreak;}} \n}}\n}";
                    this.scriptEnabled = true;
                    break;
                default:
                    this.inputSelector = "textarea[name=\"search\"]";
                    this.sendSelector = "div.ds-icon-button";
                    this.scriptEnabled = true;
                    break;
            }
    }

    public SiteSearchEngine(@DrawableRes int icon, String name, String url, String suggestUrl) {
        super(icon, name, url, suggestUrl, "");
    }

    public SiteSearchEngine(ActivityInfo info) {
        // This uses the no-argument base constructor, so iconResId stays 0, checked stays false,
        // and nothing is put in iconCache until below.
        String lowerCase = info.name.toLowerCase();
        String name = info.loadLabel(Launcher.context.getPackageManager()).toString().toLowerCase();
        String packageName = info.applicationInfo.packageName;
        this.title = name;
        this.activityInfo = info;
        // The url is built from the lowercased activity class name and the package name, and it
        // serves as this app's cache key.
        String url = n_2.v("{}-{}", lowerCase, packageName);
        this.url = url;
        // Caching the ActivityInfo itself makes getIcon load the app's icon instead of a resource
        // or a favicon.
        iconCache.put(url, info);
        this.type = 1;
    }
}
