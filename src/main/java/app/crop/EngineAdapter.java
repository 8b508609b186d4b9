/*
 * Shows a list of ImageEngine entries in a RecyclerView, one row per engine with a name, a remark
 * and an on/off switch. setEngines copies the given engines into the adapter's own list and
 * redraws it. onCreateViewHolder inflates img_engine_item and builds an EngineViewHolder, whose
 * switch gets an EngineSwitchListener tied to that holder and to this adapter. onBindViewHolder
 * fills a row from the engine at its position, and the listener later writes switch changes back
 * into that same engine object.
 */
package app.crop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.files.StringUtils;

import com.alvaza.browser.crop.settings.CropSettingsActivity;
import com.dahai.browser.R;

import java.util.ArrayList;

import model.ImageEngine;

public final class EngineAdapter extends RecyclerView.Adapter
{
    public CropSettingsActivity activity;
    public ArrayList<ImageEngine> engines = new ArrayList<>();
    public LayoutInflater inflater;

    public EngineAdapter(CropSettingsActivity activity, LayoutInflater inflater)
    {
        this.activity = activity;
        this.inflater = inflater;
    }

    public final int getItemCount()
    {
        return this.engines.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        EngineViewHolder holder = (EngineViewHolder)viewHolder;
        ImageEngine engine = this.engines.get(position);
        String name;
        if ((engine != null) && (this.activity != null))
        {
            name = engine.name;
            // Three built-in engine names are replaced by localized strings from the activity, and
            // any other name is shown as stored. When the engine or the activity is null, the row
            // name is an empty string.
            switch (name)
            {
            case "ShiTu360":
                name = this.activity.getString(R.string.shitu360);
                break;
            case "Baidu":
                name = this.activity.getString(R.string.baidu_graph);
                break;
            case "Sogou":
                name = this.activity.getString(R.string.sogou_shitu);
                break;
            default:
                break;
            }
        }
        else
        {
            name = "";
        }
        holder.nameView.setText(name);
        // Falls back to empty text when StringUtils.isEmpty accepts the remark.
        String remark = !StringUtils.isEmpty(engine.remark) ? engine.remark : "";
        holder.remarkView.setText(remark);
        holder.switchView.setChecked(engine.isEnabled);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = this.inflater.inflate(R.layout.img_engine_item, parent, false);
        return new EngineViewHolder(this, view);
    }

    public final void setEngines(ArrayList<ImageEngine> engines)
    {
        // The adapter keeps its own list, refilled with the caller's engine objects. Later
        // additions to or removals from the caller's list don't change the rows until setEngines
        // runs again. notifyDataSetChanged then rebinds every row.
        this.engines.clear();
        this.engines.addAll(engines);
        notifyDataSetChanged();
    }

    public static final class EngineViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public TextView remarkView;
        public SwitchCompat switchView;

        public EngineViewHolder(EngineAdapter adapter, View itemView)
        {
            super(itemView);
            this.nameView = ((TextView)itemView.findViewById(R.id.imgEngineName));
            this.remarkView = ((TextView)itemView.findViewById(R.id.imgEngineRemark));
            this.switchView = ((SwitchCompat)itemView.findViewById(R.id.imgEngineSwitch));
            this.switchView.setOnCheckedChangeListener(new EngineSwitchListener(this, adapter));
        }
    }
}
