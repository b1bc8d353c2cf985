/*
 * Queries MediaStore once in onCreate into two parallel lists, image ids and file paths in the
 * same order. The grid adapter reads both by position. Each tap toggles a path in mPicked and
 * redraws the grid, so the frames follow the selection. The questionId given to openActivity is
 * not used here and is only returned with the result.
 */
package com.peldedex.android.salesforce.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldedex.android.salesforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's pictures as thumbnails. The user picks one (or several when "multiple" is
 * set) and Done returns their file paths as the ArrayList extra "PHOTOS".
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Intent key for the flag that allows several picks.
     */
    private static final String EXTRA_MULTIPLE = "multiple";

    /**
     * Parallel to mImagePaths. Index i of each list comes from the same cursor row, so both lists
     * must be filled and read together.
     */
    private final List<Long> mImageIds = new ArrayList<>();
    private final List<String> mImagePaths = new ArrayList<>();
    /**
     * Paths in the order they were picked, and the list that goes out in the result.
     */
    private final ArrayList<String> mPicked = new ArrayList<>();
    private boolean mMultiple;
    private ImageAdapter mAdapter;

    /**
     * requestCode comes back in the caller's onActivityResult. questionId is echoed in the result,
     * so the photos can be matched to the question that asked for them.
     */
    public static void openActivity(Activity activity, boolean multiple, int requestCode, long questionId) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra(EXTRA_MULTIPLE, multiple);
        intent.putExtra("questionId", questionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        mMultiple = getIntent().getBooleanExtra(EXTRA_MULTIPLE, false);

        // Runs before the adapter is set, so the grid's first count already sees every image.
        loadImages();

        GridView grid = (GridView) findViewById(R.id.gallery_grid);
        // Each cell is a third of the screen width tall; for example, a 1080 px wide screen gives
        // 360 px cells.
        mAdapter = new ImageAdapter(getResources().getDisplayMetrics().widthPixels / 3);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImagePaths.get(position);
                // Tapping a picked picture unpicks it in either mode. In single mode a new pick
                // clears the old one first, so at most one path is kept. In multiple mode picks
                // accumulate; for example, tapping A, B, then A again leaves [B].
                if (mPicked.contains(path)) {
                    mPicked.remove(path);
                } else {
                    if (!mMultiple) {
                        mPicked.clear();
                    }
                    mPicked.add(path);
                }
                // Redraws every cell so each frame matches mPicked.
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.gallery_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Done with nothing chosen still returns RESULT_OK, with an empty list.
                data.putExtra("PHOTOS", mPicked);
                // Gives -1 when the screen was opened without a questionId extra.
                data.putExtra("questionId", getIntent().getLongExtra("questionId", -1));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Reads every picture in the shared storage, newest first.
     */
    private void loadImages() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // query may return null. Both lists then stay empty and the grid shows nothing.
        if (cursor == null) {
            return;
        }
        try {
            // Column 0 is _ID and column 1 is DATA, following the projection order.
            while (cursor.moveToNext()) {
                mImageIds.add(cursor.getLong(0));
                mImagePaths.add(cursor.getString(1));
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
    }

    private class ImageAdapter extends BaseAdapter {

        private final int mSize;

        ImageAdapter(int size) {
            mSize = size;
        }

        @Override
        public int getCount() {
            return mImagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mImagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the MediaStore image id of that row.
            return mImageIds.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is always a cell this adapter created, so the cast holds. A new cell is
            // sized and styled only once.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(GalleryActivity.this);
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, mSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(6, 6, 6, 6);
            }
            // The MINI_KIND thumbnail is loaded for this row's image id each time a cell is bound,
            // recycled cells included.
            imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    mImageIds.get(position), MediaStore.Images.Thumbnails.MINI_KIND, null));
            // A picked picture gets an accent-coloured frame.
            if (mPicked.contains(mImagePaths.get(position))) {
                imageView.setBackgroundColor(ContextCompat.getColor(GalleryActivity.this, R.color.colorAccent));
            } else {
                // Reset to transparent because a recycled cell may still carry the frame of the
                // picture it showed before.
                imageView.setBackgroundColor(Color.TRANSPARENT);
            }
            return imageView;
        }
    }
}
