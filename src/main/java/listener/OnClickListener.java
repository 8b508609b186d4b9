package listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alvaza.browser.sniff.SniffBlackListPopupView;

/**
 * Click listener whose kind selects the action. Kind 5: the sniffed-resources popup's gear opens
 * the sniff blacklist. Kind 6: the script settings' local-file button
 * lets the user pick a script file; the activity gets it with request code 10000.
 */
public final class OnClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public OnClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 5:
                // The gear of the sniffed-resources popup opens the sniff blacklist.
                new SniffBlackListPopupView(((View) target).getContext()).show();
                break;
            case 6: {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                ((Activity) target).startActivityForResult(intent, 10000);
                break;
            }
        }
    }
}
