/*
 * Grid adapter that shows each file name in its list as a thumbnail with a delete button. It keeps
 * the list it is given, not a copy, so the owner's changes show once the grid refreshes. A delete
 * tap reaches the listener with the position stored in the button's tag. getItem and getItemId
 * return null and 0.
 */
package com.dalmevik.android.picturizr;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalmevik.framework.android.util.Utility;

import java.util.ArrayList;

public class ManagerDownloadAdapter extends BaseAdapter {
    Context                         context;
    ArrayList<String>               		files;
    ManageDownloadListener          listener;
    public static final int         ACTIVITY_CREATE         = 10;

    public ManagerDownloadAdapter(Context c) {
        context = c;
        files = new ArrayList<String>();
    }
    
    public void setListener(ManageDownloadListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        if (files != null) {
            return files.size();
        }
        return 0;

    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated for every call and convertView is not reused, so each bind
        // decodes its image again.
        View v = View.inflate(context, R.layout.overlay_object, null);
        ImageView overlayImage = (ImageView) v.findViewById(R.id.overlay_image);
        ImageView btnDelete = (ImageView) v.findViewById(R.id.btnDeleteOverlay);
        // The position is boxed into the tag and unboxed in the delete listener.
        btnDelete.setTag(position);
        btnDelete.setOnClickListener(DeleteOverlayListener);

        Bitmap image = Utility.decodePrivateImageFile(context, files.get(position), 70);
        overlayImage.setImageBitmap(image);

        return v;
    }
    
    public void addItem(ArrayList<String> files) {
        // Keeps the caller's list itself rather than a copy.
        this.files = files;
    }

    private View.OnClickListener DeleteOverlayListener = new View.OnClickListener() {
        public void onClick(View v) {
            // With no listener set, a delete tap does nothing.
            if (listener != null) {
                int index = (Integer) v.getTag();
                listener.onRemove(index);

            }
        }
    };

}
