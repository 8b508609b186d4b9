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

/**
 * Lists image search engines, one row each with a name, a remark and an enable switch, backed by
 * the adapter's own engines list.
 */
public final class EngineAdapter extends RecyclerView.Adapter
{
    public CropSettingsActivity activity;
    public ArrayList<ImageEngine> engines = new ArrayList<>();
    public LayoutInflater inflater;

    public EngineAdapter(CropSettingsActivity paramCropSettingsActivity, LayoutInflater paramLayoutInflater)
    {
        this.activity = paramCropSettingsActivity;
        this.inflater = paramLayoutInflater;
    }

    public final int getItemCount()
    {
        return this.engines.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
    {
        EngineViewHolder localEngineViewHolder = (EngineViewHolder)paramViewHolder;
        ImageEngine localImageEngine = (ImageEngine)this.engines.get(paramInt);
        String str;
        if ((localImageEngine != null) && (this.activity != null))
        {
            str = localImageEngine.name;
            // The three known engine names get localized labels. Any other name is shown as
            // stored.
            switch (str)
            {
            case "ShiTu360":
                str = this.activity.getString(R.string.shitu360);
                break;
            case "Baidu":
                str = this.activity.getString(R.string.baidu_graph);
                break;
            case "Sogou":
                str = this.activity.getString(R.string.sogou_shitu);
                break;
            default:
                break;
            }
        }
        else
        {
            // With no activity the name is left blank.
            str = "";
        }
        localEngineViewHolder.nameView.setText(str);
        TextView localTextView = localEngineViewHolder.remarkView;
        // A null or empty remark is shown as blank.
        String str1 = !StringUtils.isEmpty(localImageEngine.remark) ? localImageEngine.remark : "";
        localTextView.setText(str1);
        // The switch listener is attached once per holder, so a state change made here also
        // reaches EngineSwitchListener.
        localEngineViewHolder.switchView.setChecked(localImageEngine.isEnabled);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
        View localView = this.inflater.inflate(R.layout.img_engine_item, paramViewGroup, false);
        return new EngineViewHolder(this, localView);
    }

    /**
     * Entries are copied into the adapter's list, so later changes to the argument do not show.
     * Every row is then rebound.
     */
    public final void setEngines(ArrayList<ImageEngine> paramArrayList)
    {
        this.engines.clear();
        this.engines.addAll(paramArrayList);
        notifyDataSetChanged();
    }

    public static final class EngineViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public TextView remarkView;
        public SwitchCompat switchView;

        public EngineViewHolder(EngineAdapter paramEngineAdapter, View paramView)
        {
            super(paramView);
            this.nameView = ((TextView)paramView.findViewById(R.id.imgEngineName));
            this.remarkView = ((TextView)paramView.findViewById(R.id.imgEngineRemark));
            this.switchView = ((SwitchCompat)paramView.findViewById(R.id.imgEngineSwitch));
            // One listener per holder for its whole life, since it looks up the position only at
            // toggle time.
            this.switchView.setOnCheckedChangeListener(new EngineSwitchListener(this, paramEngineAdapter));
        }
    }
}
