/*
 * List adapter that shows each saved ScreenRecord as a row with a thumbnail, duration, size and
 * start date, plus share and delete buttons. The constructor sizes thumbnails once from the
 * display width. getView reuses rows through a ViewHolder stored as the view's tag. Share either
 * copies an internal file to the cache dir and shares a content URI, or shares a file URI
 * directly. Delete asks for confirmation, then removes the item from the backing list, deletes it
 * and refreshes the list.
 */
package com.lanvozo.hdscreenrecorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.lanvozo.hdscreenrecorder.R;
import com.lanvozo.hdscreenrecorder.model.ScreenRecord;
import com.lanvozo.hdscreenrecorder.notify.OnLoadFileListner;
import com.lanvozo.hdscreenrecorder.ulti.ImageLoader;
import com.lanvozo.hdscreenrecorder.ulti.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AllRecordAdapter extends ArrayAdapter<ScreenRecord> {

    private Context mContext;
    /**
     * This is the same list handed to ArrayAdapter, so removing from it here changes what the
     * adapter shows; getCount reads its size directly.
     */
    private ArrayList<ScreenRecord> mListRecord;
    private String TAG = AllRecordAdapter.class.getSimpleName();
    private int mHeight;
    private int mWidth;
    private ImageLoader mImageLoader;

    /**
     * Rebuilt on every delete click; only the latest builder is kept.
     */
    MaterialDialog.Builder mDialog;

    public AllRecordAdapter(Context context, int resource, ArrayList<ScreenRecord> listRecord) {

        super(context, resource, listRecord);
        mListRecord = listRecord;
        mContext = context;
        mHeight = getHeight(context);
        mWidth = getWidth(context);
        mImageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Copies src to dst in 1 KB chunks; read returns -1 at end of stream, which ends the loop, and
     * dst is created or overwritten.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out; both are closed even when a read or write fails.
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    @Override
    public int getCount() {
        return mListRecord.size();
    }

    public static int getWidth(Context activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Thumbnail width is the display width divided by 2.3 and truncated: a 1080-pixel-wide
        // display gives (int) 469.56 = 469.
        return (int) (Utilities.getDisplaySize(display).x / 2.3);
    }

    public static int getHeight(Context activity) {

        // Keeps a 3:2 width-to-height ratio; with width 469, 469 * 2 / 3 = 938 / 3 = 312 after
        // integer division.
        return getWidth(activity) * 2 / 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScreenRecord record = mListRecord.get(position);
        ViewHolder holder;
        // New rows are inflated and get fixed thumbnail bounds once; recycled rows reuse the
        // holder and keep those bounds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_room_row, parent,
                    false);
            holder.mImvAvatar = (ImageView) convertView.findViewById(R.id.imv_avatar);
            holder.mImvAvatar.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));

            holder.mTxvName = (TextView) convertView.findViewById(R.id.txvName);
            holder.mTxvSize = (TextView) convertView.findViewById(R.id.txv_size);
            holder.mTxvDuration = (TextView) convertView.findViewById(R.id.txv_duration);
            holder.mTxvFormat = (TextView) convertView.findViewById(R.id.txv_format);
            holder.mBtnShare = (ImageButton) convertView.findViewById(R.id.btn_share);
            holder.mBtnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);


            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Listeners are reassigned on every bind because a recycled row still holds the listeners
        // of the item it showed before.
        if (record != null) {
            holder.mTxvDuration.setText(Utilities.getTimeDisplayForAudioTime(record.getDuration()));
            Log.v("debug", "path = " + record.getPath());
            // The listener callbacks are empty, so load progress and failure are ignored here.
            mImageLoader.DisplayImage(record.getPath(), holder.mImvAvatar, new OnLoadFileListner() {
                @Override
                public void onSuccess(boolean isAnimation) {
                }

                @Override
                public void onFailed() {

                }

                @Override
                public void onStart() {

                }
            }, mHeight / 2, true);
            // Prints up to two decimals, with no trailing zeros and no grouping: 12.5 becomes
            // "12.5", 3.456 becomes "3.46" and 12.0 becomes "12".
            DecimalFormat format = new DecimalFormat("########.##");
            holder.mTxvSize.setText(format.format(record.getSize()) + " MB");
            holder.mTxvName.setText(Utilities.getDate(record.getStartTime()));
            holder.mBtnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Files inside the app's private files directory are copied into the cache
                    // directory and shared through a content URI that names the copy; any other
                    // path is shared directly as a file URI.
                    if (record.getPath().contains(mContext.getFilesDir().getAbsolutePath())) {

                        File exportFile = new File(mContext.getCacheDir() + File.separator + new File(record.getPath()).getName());
                        // A failed copy is printed and nothing is shared, as the URI would name a
                        // missing or partial copy.
                        try {
                            copy(new File(record.getPath()), exportFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        Log.v("debug", "path = " + new File(record.getPath()).getName());


                        // The URI carries only the file name, so it refers to the cache copy by
                        // name under the provider authority.
                        String path = "content://com.lanvozo.hdscreenrecorder.provider/" + exportFile.getName();
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                        mContext.startActivity(Intent.createChooser(share, "Share Video File"));


                    } else {
                        Uri uri = Uri.fromFile(new File(record.getPath()));
                        Log.v("debug", "path = " + new File(record.getPath()).getName());
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(share, "Share Video File"));
                    }

                }
            });
            holder.mBtnDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog cannot be dismissed with back or an outside touch; only OK or
                    // Cancel closes it.
                    mDialog = new MaterialDialog.Builder(mContext)
                            .title(mContext.getResources().getString(R.string.warning))
                            .content(mContext.getResources().getString(R.string.delete_warning) + Utilities.getDate(record.getStartTime()))
                            .positiveText(mContext.getResources().getString(R.string.ok))
                            .theme(Theme.LIGHT)
                            .neutralText(mContext.getResources().getString(R.string.cancel))
                            .cancelable(false)
                            .forceStacking(true)
                            .callback(new MaterialDialog.ButtonCallback() {

                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    // Removing from the shared list before notifyDataSetChanged
                                    // makes the refreshed list and getCount drop this row; the
                                    // deletion runs on the UI thread.
                                    mListRecord.remove(record);
                                    record.delete();

                                    notifyDataSetChanged();
                                    Toast.makeText(getContext(), mContext.getResources().getString(R.string.deleted_record_succeed), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNeutral(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }
                            });


                    mDialog.show();
                }
            });

        }
        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private ImageView mImvAvatar;
        private TextView mTxvName, mTxvDuration, mTxvSize, mTxvFormat;
        private ImageButton mBtnShare, mBtnDelete;

    }

}
