// Stand-in for ImageSelector (com.yancy.imageselector): a grid of the device's pictures (a camera cell first
// when asked); returns the chosen paths in EXTRA_RESULT. Its views are built in code.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";

    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private ImageConfig config;
    private BaseAdapter adapter;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        config = (ImageConfig) getIntent().getSerializableExtra(ImageSelector.EXTRA_CONFIG);
        getWindow().setStatusBarColor(config.steepToolBarColor);

        LinearLayout titleBar = new LinearLayout(this);
        titleBar.setBackgroundColor(config.titleBgColor);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择图片");
        title.setTextSize(18);
        title.setTextColor(config.titleTextColor);
        title.setPadding(dp(16), 0, dp(16), 0);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        TextView submit = new TextView(this);
        submit.setText("完成");
        submit.setTextSize(16);
        submit.setTextColor(config.titleSubmitTextColor);
        submit.setPadding(dp(16), 0, dp(16), 0);
        submit.setVisibility(config.multiSelect ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        titleBar.addView(submit);

        // All pictures go into one grid here, while the library also lets the user pick a folder
        // of pictures.
        loadImages();
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    /** The paths of the device's pictures, newest first. */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
    }

    private void onCellClick(int position) {
        if (config.showCamera && position == 0) {
            openCamera();
            return;
        }
        String path = images.get(config.showCamera ? position - 1 : position);
        if (!config.multiSelect) {
            choose(path);
            return;
        }
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() < config.maxSize) {
            selected.add(path);
        } else {
            Toast.makeText(this, "最多只能选择" + config.maxSize + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private void openCamera() {
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null) {
            choose(cameraFile.getAbsolutePath());
        }
    }

    /** Returns one picture, first cut to a centred square when the config asks to crop. */
    private void choose(String path) {
        ArrayList<String> result = new ArrayList<String>();
        result.add(config.crop ? cropSquare(path) : path);
        finishWith(result);
    }

    /**
     * Crops with no screen shown; the library opens the system crop screen instead and returns
     * that screen's output.
     */
    private String cropSquare(String path) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return path;
        }
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return path;
        }
        return out.getAbsolutePath();
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The camera cell (when shown), then one square cell per picture; chosen pictures are dimmed. */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size() + (config.showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return config.showCamera && position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            if (getItemViewType(position) == 0) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText("拍照");
                camera.setGravity(Gravity.CENTER);
                camera.setTextColor(Color.WHITE);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                return camera;
            }
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(ImageSelectorActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            }
            String path = images.get(config.showCamera ? position - 1 : position);
            config.loader.displayImage(ImageSelectorActivity.this, path, imageView);
            imageView.setAlpha(selected.contains(path) ? 0.4f : 1f);
            return imageView;
        }
    }
}
