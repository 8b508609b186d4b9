/*
 * Feeds a RecyclerView with ScriptInfo entries: onCreateViewHolder inflates a row, and
 * onBindViewHolder fills its icon, localized name, version, link, enabled switch and status line,
 * then attaches an ActionClickListener to the row. The adapter is also a dialog click listener.
 * onClick acts on the script held in selected, so that field must be set before a choice arrives.
 * Choice 3 removes the script from the database and from the list of the static adapter held by
 * SelladorSettingsActivity.
 */
package app.sellador;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.n_2;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.files.ToastUtils;
import app.files.NetworkUtils;
import app.files.StringUtils;
import app.files.ThreadUtils;

import app.util2.Clock2;

import app.adblock.listeners.SwitchListener;

import app.script.ScriptInfo;

import app.tasks.BrowserTask;

import image.ImageLoadTask;

import com.alvaza.browser.launcher3.Launcher;
import com.alvaza.browser.mmd.ActionClickListener;
import com.alvaza.browser.sellador.ui.SelladorSettingsActivity;
import com.dahai.browser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class ScriptAdapter extends RecyclerView.Adapter implements DialogInterface.OnClickListener {

    /**
     * Looks up the row's views once at creation, so binding a recycled row needs no further
     * findViewById calls.
     */
    public static final class ScriptViewHolder extends RecyclerView.ViewHolder {

        public static final int DEFAULT_TYPE = 0;

        public final View itemView;

        public ImageView icon;
        public TextView name;
        public TextView version;
        public TextView url;
        public TextView updateTime;

        public SwitchCompat enableSwitch;

        public ScriptViewHolder(final ScriptAdapter adapter, final View view) {
            super(view);

            this.itemView = view;

            this.icon = view.findViewById(R.id.tmIcon);
            this.name = view.findViewById(R.id.tmName);

            this.version = view.findViewById(R.id.tmVersion);
            this.url = view.findViewById(R.id.tmUrl);

            this.updateTime = view.findViewById(R.id.tmUpdateTime);

            this.enableSwitch = view.findViewById(R.id.tmSwitch);
            // The listener is wired once per holder, so when a recycled row is rebound, setChecked
            // in onBindViewHolder fires it if the checked state changes.
            this.enableSwitch.setOnCheckedChangeListener(new SwitchListener(this, 1, adapter));
        }
    }

    /**
     * Raw list of ScriptInfo objects; onBindViewHolder casts each entry, so any other type added
     * here fails at bind time with a ClassCastException.
     */
    public ArrayList items = new ArrayList<Object>();

    /**
     * The script that the dialog choices in onClick act on; cases 0 to 2 dereference it, so it
     * must be non-null when the dialog is answered.
     */
    public ScriptInfo selected = null;

    public LayoutInflater inflater;
    public SelladorSettingsActivity activity;

    public ScriptAdapter(SelladorSettingsActivity activity, LayoutInflater inflater) {
        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        this.activity = activity;
        this.inflater = inflater;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        View itemView = inflater.inflate(R.layout.script_list_item, viewGroup, false);
        return new ScriptViewHolder(this, itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
        // The cast holds because onCreateViewHolder creates only ScriptViewHolder instances.
        ScriptViewHolder holder = (ScriptViewHolder) viewHolder;
        final ScriptInfo script = (ScriptInfo) items.get(pos);

        // set icon
        if (script.icon != null) {
            holder.icon.setImageBitmap(script.icon);
        } else {
            // There is no cached bitmap, so the image is fetched off the main thread straight into
            // this row's ImageView.
            String iconUrl = script.iconUrl;
            ThreadUtils.runInBackground(new ImageLoadTask(iconUrl, 8, holder.icon));
        }

        final ArrayList texts = ToastUtils.cachedActivities;
        final Locale locale = Locale.getDefault();
        // Builds the locale tag (for example, language en and country US give en-US) and passes it
        // with the pattern name:{} to n_2.v; the result is used as the metadata key for a
        // localized name.
        final String name = n_2.v("name:{}", app.text.StringFormatter.concat(locale.getLanguage(), "-", locale.getCountry()));
        // optString returns script.name when the metadata has no entry under that key.
        String lname = script.metadata.optString(name, script.name);

        // fall back to a generated name when no name is set
        if (StringUtils.isEmpty(lname)) {
            // The label is the prefix tm_ plus the first ten characters of
            // Clock2.sha1Hex(script.url), so it is derived from the url; substring needs at least
            // ten characters.
            lname = app.text.StringFormatter.newBuilder("tm_").append(Clock2.sha1Hex(script.url)
                .substring(0, 10)).toString();
        }
        holder.name.setText(lname);

        // set the version. Version strings can be empty!
        holder.version.setText(StringUtils.isEmpty(script.version) ? "" : script.version);
        // show the homepage, else the script url
        holder.url.setText(StringUtils.isEmpty(script.homepage) ? script.url : script.homepage);

        // reflect the enabled state
        holder.enableSwitch.setChecked(script.enabled);

        // display the download state or the last update time
        holder.updateTime.setText("DOWNLOADING".equals(script.status)
                ? activity.getString(R.string.downloading)
                : "INSTALLING".equals(script.status)
                ? activity.getString(R.string.installing)
                : "FAILED".equals(script.status)
                ? activity.getString(R.string.failed_to_download)
                : "CANCELLED".equals(script.status)
                ? activity.getString(R.string.cancel)
                : StringUtils.isNotEmpty(script.localPath)
                ? script.updateTimeText
                : activity.getString(R.string.not_downloaded));


        // handle item clicks
        holder.itemView.setOnClickListener(new ActionClickListener(this, 1, script));
    }

    /**
     * which is the index of the chosen dialog item: 0 opens the homepage, 1 copies the script url,
     * 2 runs a BrowserTask built with 11 for the script, 3 deletes it, and any other index does
     * nothing.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ScriptInfo script = selected;

        switch (which) {
            case 0:
                if (StringUtils.isNotEmpty(script.homepage)) {
                    // Closes the settings screen first, then has Launcher.instance open the
                    // homepage.
                    activity.finish();
                    Launcher.instance.openUrl(script.homepage);
                } else {
                    ToastUtils.showThrottledResourceToast(R.string.noe_homepage);
                }
                break;
            case 1:
                ToastUtils.copyToClipboard(script.url);
                break;
            case 2:
                final SelladorSettingsActivity settingsActivity = activity;

                // When n_2.K accepts the status, only a toast is shown and no second task is
                // started for this script.
                if (n_2.K(script.status)) {
                    Toast.makeText(settingsActivity, R.string.filter_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    // run the task off the calling thread
                    ThreadUtils.runInBackground(new BrowserTask(settingsActivity, 11, script));
                }
                break;
            case 3:
                deleteScript(script);
                break;
            default:
                break;
        }
    }

    /**
     * Works on the static SelladorSettingsActivity.adapter rather than on this instance; a null
     * script is ignored.
     */
    private void deleteScript(final ScriptInfo script) {
        if (script == null) {
            return;
        }
        // remove the script and drop it from the list
        Launcher.ensureScriptDatabase();
        Launcher.scriptDatabase.remove(script);
        // The index is read before removal, so the row notification and the list removal refer to
        // the same position.
        int index = SelladorSettingsActivity.adapter.items.indexOf(script);
        SelladorSettingsActivity.adapter.notifyItemRemoved(index);
        SelladorSettingsActivity.adapter.items.remove(index);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
