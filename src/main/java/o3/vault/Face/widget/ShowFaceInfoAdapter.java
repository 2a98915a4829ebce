/*
 * Shows face comparison results as RecyclerView rows, each pairing a user name with a head image
 * read from disk. Rows are built from the item_head layout, and each holder caches its image and
 * text views. On bind, the image path is made from the FaceServer image folder and the result's
 * user name, and Glide loads that file into the row. The list reference passed in is kept as is,
 * and a null list shows no rows.
 */
package o3.vault.Face.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import o3.vault.Face.FaceServer.CompareResult;
import o3.vault.Face.FaceServer.FaceServer;
import o3.vault.R;

public class ShowFaceInfoAdapter extends RecyclerView.Adapter<ShowFaceInfoAdapter.CompareResultHolder> {
    private LayoutInflater inflater;
    private List<CompareResult> compareResultList;

    public ShowFaceInfoAdapter(List<CompareResult> compareResultList, Context context) {
        this.inflater =LayoutInflater.from(context);
        this.compareResultList = compareResultList;
    }

    @Override
    @NonNull
    public CompareResultHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null root means the parent's layout params are not applied to the inflated row, and
        // the row is not attached here; RecyclerView attaches it later.
        View view = inflater.inflate(R.layout.item_head, null, false);
        CompareResultHolder holder = new CompareResultHolder(view);
        // Views are looked up once per holder, so each rebind only reuses these fields.
        holder.textView = (TextView) view.findViewById(R.id.tv_item_name);
        holder.imageView = (ImageView) view.findViewById(R.id.iv_item_head_img);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CompareResultHolder holder, int position) {
        // With a null list getItemCount returns 0, so this guard only matters if binding is asked
        // for anyway.
        if (compareResultList == null) {
            return;
        } else {
            // A result named user1 maps to ROOT_PATH/SAVE_IMG_DIR/user1.jpg, so saved images must
            // be named after the user name with a .jpg suffix.
            File file = new File(FaceServer.ROOT_PATH + File.separator + FaceServer.SAVE_IMG_DIR + File.separator +  compareResultList.get(position).getUserName() + ".jpg");
             Glide.with(holder.imageView).load(file).into(holder.imageView);
             holder.textView.setText(compareResultList.get(position).getUserName());
        }
    }

    @Override
    public int getItemCount() {
        return compareResultList == null ? 0 : compareResultList.size();
    }


    class CompareResultHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;

        CompareResultHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
