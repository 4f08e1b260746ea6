/*
 * Fills an adapter-backed list with promoted-app rows laid out from apppromotion_back, one row per
 * entry string in packArr. Each bind loads the entry's remote icon through Glide and starts a zoom
 * animation on it, sets a title parsed from the entry, and shows a frame bitmap chosen at random
 * from three drawables. Both the whole row and its install button send the user to the store page
 * of the package named at the start of the entry. A ViewHolder saved in each view's tag avoids
 * repeated findViewById lookups on recycled views.
 */
package amazing.mypic.lyricalvideostatusmaker.apppromotion;

import amazing.mypic.lyricalvideostatusmaker.R;
import amazing.mypic.lyricalvideostatusmaker.utils.FileHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Random;

public class AppPromotionAdapter2 extends BaseAdapter {
    int width = 0;
    public ArrayList<String> packArr = new ArrayList<>();
    String appPackage = null;

    Activity context;

    public AppPromotionAdapter2(Activity context, ArrayList<String> packArr, String appPackage) {
        this.appPackage = appPackage;
        this.packArr = packArr;
        this.context = context;
        // Stores a third of the display width in pixels; a 720-pixel-wide screen gives 240.
        width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public int getCount() {
        return packArr.size();
    }

    @SuppressLint("WrongConstant")
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // nextInt(3) yields 0 to 2, and the drawable is found by the name "frm" plus that digit.
        // The frame therefore changes at random between binds of one row and is decoded anew each
        // time.
        Random r = new Random();
        int rand = r.nextInt(3);
       String packageName = context.getPackageName();
       int resId = context.getResources().getIdentifier(packageName+":drawable/frm" +rand , null, null);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views handed back by the list keep their holder in the tag, so only a null view costs an
        // inflate and the lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.apppromotion_back, null);
            holder = new ViewHolder();
            holder.imageView = view.findViewById(R.id.icon);
            holder.img = view.findViewById(R.id.img);
            holder.tvTitle = view.findViewById(R.id.title);
            holder.btndownload = view.findViewById(R.id.btn_install);
            holder.ll_row = view.findViewById(R.id.ll_row);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Failures in this block are caught, and the row then keeps the title from its last bind,
        // e.g. for an entry without "_". A title part without "." is shown whole: "a.b_My_App.png"
        // shows "My".
        try {
            // The entry is appended as is: appPackage "y" with entry "c.d_Tool.jpg" yields
            // ".../AdsIcon/y/c.d_Tool.jpg".
            String src_icon = "http://ads.example/AdsIcon/" + appPackage + "/" + packArr.get(position);
            Animation animationZoom = zoomAnimation();
            Glide.with(context)
                    .load(src_icon).into(holder.imageView);

            holder.imageView.startAnimation(animationZoom);
            holder.tvTitle.setSelected(true);
            // Entries are "<package>_<title>.<ext>"
            holder.tvTitle.setText(FileHelper.removeExtension(packArr.get(position).split("_")[1]));
        } catch (Exception exception) {
        }
        holder.img.setImageBitmap(bitmap);
        // Both handlers are rebuilt on each bind around the final position, which keeps clicks on
        // a recycled view tied to its current entry; split("_")[0] takes the package, e.g. "c.d"
        // from "c.d_Tool.jpg".
        holder.btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=" + packArr.get(position).split("_")[0]));
                    // The activity sees code 159 in onActivityResult; any exception, such as when
                    // nothing can open a market URI, is caught and dropped.
                    context.startActivityForResult(i, 159);
                } catch (Exception e2) {
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("market://details?id=" + packArr.get(position).split("_")[0]));
                    context.startActivityForResult(i, 159);
                } catch (Exception e2) {
                }
            }
        });
        return view;
    }

    public Object getItem(int position) {
        return this.packArr.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A separate Animation object per call keeps rows from sharing one running animation.
     */
    private Animation zoomAnimation() {
        return AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.ic_anim);
    }

    private class ViewHolder {
        Button btndownload;
        ImageView imageView, img;
        LinearLayout ll_row;
        TextView tvTitle;
    }
}
