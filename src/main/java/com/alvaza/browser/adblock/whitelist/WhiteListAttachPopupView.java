/*
 * Centered popup for editing the ad-block whitelist, with a text field to add a site and a
 * RecyclerView that lists sites, each row with a delete button. onCreate finds the views and wires
 * them; the add button writes to Launcher.adWhiteList and then merges that whole collection into
 * the shown sites list through WhiteListAdapter.updateSite. The sites list is shared: the adapter
 * reads it for counts and rows, and RemoveClickListener removes from it through the adapter's
 * outer reference.
 */
package com.alvaza.browser.adblock.whitelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.files.StringUtils;

import com.alvaza.browser.common.popup.core.CenterPopupView;
import com.alvaza.browser.launcher3.Launcher;
import com.dahai.browser.R;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;

public class WhiteListAttachPopupView<T> extends CenterPopupView {

    /**
     * Copied into the input field when onCreate runs; setWhiteList stores it trimmed, or "" for
     * empty input.
     */
    public String whiteList="";
    public EditText input;
    public RecyclerView recyclerView;
    /**
     * Raw list of String sites the adapter shows; updateSite adds to it and RemoveClickListener
     * removes from it.
     */
    public ArrayList sites=new ArrayList();
    public int layoutId=R.layout.white_list_popupview;
    public int itemLayoutId=R.layout.white_list_item;
    public WhiteListAttachPopupView(Context context) {
        super(context);
        addInnerContent();
    }

    @Override
    public int getImplLayoutId() {
        return layoutId;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        input = (EditText)findViewById(R.id.whiteListInput);
        input.setText(whiteList);
        TextView status = (TextView)findViewById(R.id.whiteListDescription);
        recyclerView= (RecyclerView)findViewById(R.id.blockedList);
        adapter=new WhiteListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        Button addButton = (Button)findViewById(R.id.ad_white_add);
        addButton.setOnClickListener(v -> {
            // The whitelist gets the text first, so the merge below already sees the new site; the
            // field is cleared afterwards.
            Launcher.adWhiteList.addOne(input.getText().toString());
            adapter.updateSite(Launcher.adWhiteList);
            input.setText("");
        });
    }

    public WhiteListAdapter  adapter;



    public final class WhiteListAdapter extends RecyclerView.Adapter {

        /**
         * Lets RemoveClickListener reach the popup's sites list and adapter.
         */
        public final WhiteListAttachPopupView<T> outer = WhiteListAttachPopupView.this;

        // adds every site not yet listed to the top of the list
        public final void updateSite(AbstractCollection  newSites) {
            // Each site is cast to String. Example: sites [a] and newSites yielding b then c gives
            // [c, b, a], since each new site goes in at index 0; sites already present keep their
            // place.
            for (Iterator it = newSites.iterator(); it.hasNext(); ) {
                String site = (String) it.next();
                if(!sites.contains(site)){
                sites.add(0,site);
                }
            }
            // A full redraw, since inserting at index 0 shifts every row's position.
            notifyDataSetChanged();
        }




        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {return new ItemViewHolder(LayoutInflater.from(getContext()).inflate(itemLayoutId, null));}

        @Override
        public final int getItemCount() {
            return sites.size();
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder viewHolder2 = (ItemViewHolder) viewHolder;
            String site = (String) sites.get(position);
            viewHolder2.siteView.setText(site);
            // A new listener is made on each bind, holding this row's site and this adapter.
            viewHolder2.deleteButton.setOnClickListener(new RemoveClickListener(this, site, position));
        }

        public final class ItemViewHolder extends RecyclerView.ViewHolder {




            public TextView  siteView;
            public ImageView deleteButton;



            public ItemViewHolder(View root) {
                super(root);
                siteView = (TextView) root.findViewById(R.id.site);
                deleteButton = (ImageView) root.findViewById(R.id.delBtn);

            }
        }


    }

    /**
     * Only stores the value; the input shows it only if this runs before onCreate.
     */
    public void setWhiteList(String whiteList) {
        this.whiteList = (StringUtils.isEmpty(whiteList) ? "" : whiteList.trim());

    }
}
