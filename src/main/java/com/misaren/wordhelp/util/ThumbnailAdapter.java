/*
 * Shows media-store images from a cursor as clickable thumbnails. Each bind moves the shared
 * cursor to the position, reads the file path and id, and loads the file through the given Glide
 * RequestManager. Clicks report that path and id to the listener, and a null RequestManager makes
 * the adapter show no items.
 */
package com.misaren.wordhelp.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.misaren.wordsautocheat.R;

import java.io.File;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private final int dataColumnIndex;
    private final int idColumnIndex;
    private final Cursor cursor;
    private final OnThumbnailClickListener listener;
    private final RequestManager requestManager;
    private final LayoutInflater inflater;

    public interface OnThumbnailClickListener {
        public void onThumbnailClick(String path, long imageId);
    }

    public ThumbnailAdapter(Context context, Cursor cursor, RequestManager requestManager, OnThumbnailClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.cursor = cursor;
        this.requestManager = requestManager;
        this.listener = listener;

        // Looked up once; the cursor must include the DATA and _ID columns, since a missing one
        // gives index -1 and later reads fail.
        dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return inflateThumbnail(parent, viewType); }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) { bindThumbnail(holder, position); }

    @Override
    public int getItemCount() {
        // A count of 0 means RecyclerView never binds, so a null manager is never used.
        if (requestManager == null) return 0;
        return cursor.getCount();
    }

    public ThumbnailViewHolder inflateThumbnail(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_image, parent, false);
        return new ThumbnailViewHolder(view);
    }

    public void bindThumbnail(ThumbnailViewHolder holder, int position) {
        if (requestManager == null) return;
        // The cursor is shared and moved on every bind; the values are copied into finals, so a
        // later move doesn't change what a click reports.
        cursor.moveToPosition(position);
        final String path = cursor.getString(dataColumnIndex);
        final long id = cursor.getLong(idColumnIndex);

        requestManager
                .load(new File(path))
                .thumbnail(0.1f)
                .into(holder.thumbnail);
        holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThumbnailClick(path, id);
            }
        });
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public ThumbnailViewHolder(View view) {
            super(view);
            // The row_image layout must contain an ImageView with id imgThumbnail.
            thumbnail = (ImageView) view.findViewById(R.id.imgThumbnail);
        }
    }
}
