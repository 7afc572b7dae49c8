/*
 * Binds each video File from a shared list to a row showing its name, its formatted size and a
 * Glide thumbnail, in list order. Tapping a row starts Player with the whole list and the row's
 * position. The share icon sends the file as a FileProvider content URI through a chooser.
 */
package com.evlerex.slowmotion;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class video_list_adapter extends RecyclerView.Adapter<video_list_adapter.MyViewHolder> {

    private Context context;
    private ArrayList<File> myvideos;
    /**
     * Overwritten on every bind with the current row's path; the click handlers read the list
     * instead of this field.
     */
    private String path;

    video_list_adapter(Context context, ArrayList<File> myvideos) {
        this.context = context;
        // Keeps the caller's list itself, so a reordering the caller makes after construction
        // still shows in the rows.
        this.myvideos = myvideos;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_row, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {

        path = myvideos.get(i).getPath();
        String name = myvideos.get(i).getName();

        myViewHolder.txt_row_name.setText(name);


        // The size is read from disk at each bind, so a file that changed since the scan shows its
        // current length.
        long size = new File(path).length();
        myViewHolder.txt_row_size.setText(get_size(size));

        Glide.with(context).load(path).into(myViewHolder.imageView);

        myViewHolder.row_ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, Player.class);
                intent.putExtra("myvideos", myvideos);
                // getAdapterPosition is read at click time, because the bound index i can be stale
                // after the holder is reused or items move.
                intent.putExtra("position", myViewHolder.getAdapterPosition());
                context.startActivity(intent);

            }
        });

        myViewHolder.row_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The authority string has to match a FileProvider declared for this app. The file
                // then travels as a content URI rather than as a raw path.
                Uri myvideouri = FileProvider.getUriForFile(context, "com.evlerex.slowmotion.provider", myvideos.get(myViewHolder.getAdapterPosition()));

                final Intent sendeml = new Intent(android.content.Intent.ACTION_SEND);
                sendeml.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=com.evlerex.slowmotion" + "\n");
                sendeml.setType("video/mp4");
                sendeml.putExtra(android.content.Intent.EXTRA_STREAM, myvideouri);
                context.startActivity(Intent.createChooser(sendeml, "Share Video"));

            }
        });

    }

    @Override
    public int getItemCount() {
        return myvideos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout row_ln;
        TextView txt_row_name, txt_row_size;
        ImageView row_share;
        ImageView imageView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            row_ln = itemView.findViewById(R.id.row_ln);
            row_share = itemView.findViewById(R.id.row_share);
            imageView=itemView.findViewById(R.id.imageView);
            txt_row_name = itemView.findViewById(R.id.txt_row_name);
            txt_row_size = itemView.findViewById(R.id.txt_row_size);

        }
    }

    // human-readable size in powers of 1024
    public static String get_size(long filesize) {

        // Zero and negative sizes return "0" with no unit, which also keeps log10 away from
        // non-positive input.
        if (filesize <= 0) {
            return "0";
        }

        final String[] units = new String[]{"Byte", "KB", "MB", "GB", "TB"};
        // For example, 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so the
        // value is 1536/1024 = 1.5 and the result is "1.5 KB". An input of 500 gives 0 and "500
        // Byte".
        int digitgroups = (int) (Math.log10(filesize) / Math.log10(1024));
        // The pattern groups thousands and keeps at most one decimal digit; the units array covers
        // sizes below 1024^5 bytes.
        return new DecimalFormat("#,##0.#").format(filesize / Math.pow(1024, digitgroups)) + " " + units[digitgroups];
    }


}
