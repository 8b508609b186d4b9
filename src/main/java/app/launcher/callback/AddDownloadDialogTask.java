/*
 * Builds and shows the add-download popup on the launcher's toolbar. It inflates the layout,
 * restyles the title, fills the file-name field from launcher.pendingFileName and the URL field
 * from url, and attaches one DownloadDialogClickListener to both the add and cancel buttons; that
 * listener also receives both fields and item. Any popup already held in launcher.downloadPopup is
 * dismissed first, and the new popup is stored there so the next run can replace it.
 */
package app.launcher.callback;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import app.popup.style.PopupWindowHolder;
import app.history.BrowserView;

public final class AddDownloadDialogTask implements Runnable {

    public final Launcher launcher;
    public final String url;
    public final BrowserView item;

    public AddDownloadDialogTask(Launcher launcher, String url, BrowserView item) {
        this.launcher = launcher;
        this.url = url;
        this.item = item;
    }

    @Override
    public final void run() {
        View contentView = LayoutInflater.from(launcher).inflate(R.layout.add_download_pop_window, null);

        //获取文件标题
        TextView fileTextView = (TextView) contentView.findViewById(R.id.download_title);

        // The span runs from index 2 to the end, so the title must be at least two characters long
        // or setSpan throws. For a four-character title, only characters 2 and 3 are drawn at 14
        // dip.
        String title = fileTextView.getText().toString();
        SpannableString spannableString = new SpannableString(title);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(14, true); // 14 是字体大小
        // 设置适当的 Span 范围，这里从第 2 个字符到最后一个字符
        int startIndex = 2;
        int endIndex = title.length();
        int flag = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
        spannableString.setSpan(span, startIndex, endIndex, flag);
        fileTextView.setText(spannableString);

        //获取文件名称
        EditText fileEditText = (EditText) contentView.findViewById(R.id.file_name_edit);
        fileEditText.setText(launcher.pendingFileName);

        //获取文件链接
        EditText urlEditText = (EditText) contentView.findViewById(R.id.dl_url_edit);
        urlEditText.setText(url);

        DownloadDialogClickListener listener = new DownloadDialogClickListener(launcher, fileEditText, urlEditText, item);

        TextView addDownloadButton = (TextView) contentView.findViewById(R.id.add_dl_button);
        addDownloadButton.setOnClickListener(listener);

        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_dl_button);
        cancelButton.setOnClickListener(listener);

        // The old popup is dismissed before the field is overwritten at the end, so it is not left
        // showing without a reference.
        if (launcher.downloadPopup != null) {
            launcher.downloadPopup.dismiss();
        }
        final PopupWindowHolder.PopupWindowBuilder builder = new PopupWindowHolder.PopupWindowBuilder(launcher);
        builder.setContentView(contentView);
        final PopupWindowHolder pw = builder.build();

        pw.show(launcher.toolbarLayout, 0);
        launcher.downloadPopup = pw;
    }
}
