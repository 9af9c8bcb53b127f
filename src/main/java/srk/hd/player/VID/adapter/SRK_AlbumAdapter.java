/*
 * Binds a list of videoBean items to album rows, each showing the item's name and a Glide
 * thumbnail of its path, plus an overflow button. Tapping that button opens a popup menu whose
 * choices play the path as an mp4 in another app, send it through a share intent, or ask for
 * confirmation and then delete a file and drop the row. The adapter holds the caller's list
 * itself, so a removal here also changes that list, and notifyDataSetChanged rebinds every row so
 * each listener captures its current position.
 */
package srk.hd.player.VID.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import srk.hd.player.R;
import srk.hd.player.VID.UI.SRK_Album;
import srk.hd.player.VID.model.videoBean;

/**
 * Row count and contents come straight from albumList; nothing is kept per row beyond the views
 * held in DataObjectHolder.
 */
public class SRK_AlbumAdapter extends RecyclerView.Adapter<SRK_AlbumAdapter.DataObjectHolder> {
    private List<videoBean> albumList;
    private final Activity mActivity;


    /**
     * Looks up the row's views once per holder, so binding a recycled row does not search the
     * layout again.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView play;
        ImageView more1;
        ImageView imgVideoThumb;
        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tvtext1);
            play = (ImageView)itemView.findViewById(R.id.play);
            more1 = (ImageView)itemView.findViewById(R.id.more1);
            imgVideoThumb = (ImageView) itemView.findViewById(R.id.imgVideoThumb);


        }
    }

    public SRK_AlbumAdapter(SRK_Album activity, ArrayList<videoBean> albumList) {
        this.albumList = albumList;
        this.mActivity = activity;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself;
        // parent is still passed so the layout's params resolve against it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.srk_vid_item_album, parent, false);

        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Read fresh on each bind; the listeners below look the item up again by the captured
        // position when tapped.
        final videoBean album = albumList.get(position);
        holder.label.setText(album.getName());
        // Loads the item's path as a centre-cropped bitmap, showing the launcher icon until it
        // arrives, with a half-size request alongside that can appear sooner.
        Glide.with(mActivity)
                .load(album.getPath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .thumbnail(0.5f)
                .into(holder.imgVideoThumb);
        holder.more1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the tapped overflow button, so the menu opens beside that row.
                final PopupMenu popup = new PopupMenu(mActivity, view);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.albumpopup, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.play:
                                Intent playIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(albumList.get(position).getPath()));
                                // setDataAndType replaces the data from the constructor and keeps
                                // the MIME type, whereas setting the type alone would clear the
                                // data; the type limits the choice to apps that handle video/mp4.
                                playIntent.setDataAndType(Uri.parse((albumList.get(position).getPath())), "video/mp4");
                                mActivity.startActivity(playIntent);
                                break;
                            case R.id.share:
                                String videoPath = albumList.get(position).getPath();
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // A wildcard type so the stream is not limited to video handlers;
                                // setPackage then limits the targets to a single app's package.
                                shareIntent.setType("*/*");
                                String downloadurl = "Here comes the url";
                                shareIntent.putExtra(Intent.EXTRA_TEXT, downloadurl);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(videoPath));
                                shareIntent.setPackage("com.whatsapp");
                                mActivity.startActivity(Intent.createChooser(shareIntent, "Share video and caption"));
                                break;
                            case R.id.delete:
                                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, R.style.AppCompatAlertDialogStyle);
                                alertDialog.setTitle("Confirm Delete...");
                                alertDialog.setMessage("Are you really want to Delete?");
                                alertDialog.setIcon(R.drawable.ic_deleteicon);
                                alertDialog.setPositiveButton("YES",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                File fileToDelete = new File(albumList.get(position).getName());//file path to delete
                                                if (!fileToDelete.delete()) {
                                                    // Missing or not deletable: the row stays.
                                                    Toast.makeText(mActivity, "Failed to delete", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                Toast.makeText(mActivity, "Deleted", Toast.LENGTH_LONG).show();
                                                // Reached only after the file is gone;
                                                // notifyDataSetChanged rather than notifyItemRemoved
                                                // rebinds every row, so later rows get listeners
                                                // built with their shifted positions.
                                                albumList.remove(position);
                                                notifyDataSetChanged();
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.setNegativeButton("NO",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                                break;
                        }
                        // Returning false reports the click as not consumed; each case has already
                        // acted by then.
                        return false;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });

    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

}
