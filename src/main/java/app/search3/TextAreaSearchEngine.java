/*
 * Presets for sites where the query is entered into a text area by script rather than sent in the
 * URL. Mode 1 only sets the selector, and mode 4 targets a rich editor and a send button with its
 * own script. Every other mode uses a textarea and send button with a script that also sets
 * _value. The icon-first constructor keeps all the base defaults.
 */
package app.search3;

import androidx.annotation.DrawableRes;

public final class TextAreaSearchEngine extends SearchEngine {
    public TextAreaSearchEngine(String name, @DrawableRes int icon, String url, String suggestUrl, int mode) {
        super(name, icon, url, suggestUrl, "", false);
        switch (mode){
            // Mode 1 keeps the base inputScript, which sets value for INPUT elements and innerHTML
            // for everything else.
            case 1:
                this.inputSelector = "textarea.semi-input-textarea";
                this.scriptEnabled = true;
                break;
            case 4:
                this.inputSelector = ".ql-editor";
                this.sendSelector = ".style__send-btn___ZsLmU";
                this.suggestEnabled = false;
                // Writes the keyword into the editor's first child node and fires a bubbling input
                // event. It then calls onClick from the first property of the send element whose
                // key contains reactProps; if no input matches, nothing happens.
                this.inputScript = " () => {  searchInput = document.querySelector(txtName);\n" +
                        "  sendDiv = document.querySelector(sendName);\n" +
                        "if(searchInput){\n" +
                        "searchInput.childNodes[0].innerHTML=kw;let evt = document.createEvent('HTMLEvents');\n" +
                        "evt.initEvent('input', true, true);\n" +
                        "searchInput.dispatchEvent(evt);\n" +
                        "if(sendDiv){\n" +
                        "for (let key in sendDiv) {\n" +
                        "let reactProps = sendDiv[key];\n" +
                        "if(key.includes('reactProps')){reactProps.onClick();\n" +
                        "break;}} \n" +
                        "}}\n}";
                this.scriptEnabled = true;
                break;
            default:
                this.inputSelector = "textarea.scroll-display-none";
                // 填入关键字后通过发送按钮上 reactProps 的 onClick 提交
                this.sendSelector = "div.send-button-right";
                this.scriptEnabled = true;
                // Sets both value and _value on non-INPUT elements, and checks that onClick exists
                // before calling it; unlike mode 4, suggestions stay enabled.
                this.inputScript = "() => {\nsearchInput = document.querySelector(txtName);\nsendDiv = document.querySelector(sendName);\nconsole.log('searchInput start,searchInput:{},sendName:{}',searchInput,sendDiv);\nif(searchInput){\nif(searchInput.tagName=='INPUT'){searchInput.value=kw;}\nelse{searchInput.value=kw;searchInput._value=kw;}let evt = document.createEvent('HTMLEvents');\nevt.initEvent('input', true, true);\nsearchInput.dispatchEvent(evt);\nif(sendDiv){\nfor (let key in sendDiv) {\nlet reactProps = sendDiv[key];\nif(key.includes('reactProps')){if(reactProps.onClick){reactProps.onClick()};\nbreak;}} \n}}\n}";
                break;
        }
    }

    public TextAreaSearchEngine(@DrawableRes int icon, String name, String url, String suggestUrl) {
        super(icon, name, url, suggestUrl, "");
    }
}
