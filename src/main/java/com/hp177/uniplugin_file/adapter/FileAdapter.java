/*
 * Turns a list of File objects into list rows that show each name with a folder or plain-file
 * icon, and reports row taps by position to one registered callback. The owner swaps the list with
 * setData and must call notifyDataSetChanged itself. getData returns that same list, so a reported
 * position can be looked up in it. Rows are recycled through a ViewHolder stored in each view's
 * tag.
 */
package com.hp177.uniplugin_file.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hp177.uniplugin_file.R;

import java.io.File;
import java.util.ArrayList;

public class FileAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so setData and getData share the caller's list.
     */
    private ArrayList<File> fileLists;
    private LayoutInflater mInflator;
    private Activity mContext;
    /**
     * May stay null; taps are then ignored.
     */
    private setOnItemClick callback;

    public FileAdapter(Activity activity, ArrayList<File> files) {
        mContext = activity;
        fileLists = files;
        mInflator = mContext.getLayoutInflater();
    }
    public void setData(ArrayList<File> data){
        this.fileLists=data;
    }
    public void setOnItemClick(setOnItemClick callback) {
        this.callback = callback;
    }
    public ArrayList<File> getData() {
        return fileLists;
    }
    @Override
    public int getCount() {
        return fileLists.size();
    }

    @Override
    public Object getItem(int i) {
        return fileLists.get(i);
    }

    public interface setOnItemClick {
        public void onClick(int position);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, because the adapter keeps no separate id for each file.
        return i;
    }
    class ViewHolder {
        TextView filepath;
        Button chooseButton;
        ImageView imageView1;
        RelativeLayout relativeLayout;
    }
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A view is inflated only when none is offered for reuse; otherwise the holder saved in
        // the tag skips the findViewById lookups.
        if (view == null) {
            view = mInflator.inflate(R.layout.item_fileadpter, null);
            holder = new ViewHolder();
            holder.imageView1 = view.findViewById(R.id.imageView1);
            holder.filepath = view.findViewById(R.id.txt_path);
            holder.relativeLayout = view.findViewById(R.id.rel_file);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        File file = fileLists.get(position);
        holder.filepath.setText(file.getName());
        if (!file.isDirectory()) {
            holder.imageView1.setImageResource(R.drawable.file_common);
        } else {
            holder.imageView1.setImageResource(R.drawable.folder);
        }
        // The listener is set again on every bind, so a recycled row reports its current position
        // rather than the one it was first built for.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onClick(position);
                }
            }
        });

        return view;
    }
}
