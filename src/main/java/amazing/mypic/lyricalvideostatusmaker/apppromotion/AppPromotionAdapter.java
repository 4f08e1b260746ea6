/*
 * Supplies rows for an adapter-backed list of promoted apps, each described by one entry string. A
 * row shows an icon fetched with Glide from a URL built from appPackage and the entry, a zoom
 * animation on that icon, a title cut from the entry, and one of three frame drawables picked at
 * random. Tapping the row or its install button opens the store details page for the entry's
 * package part. Rows are inflated from apppromotion_home and reuse a ViewHolder kept in the view's
 * tag.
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

public class AppPromotionAdapter extends BaseAdapter {
    int width = 0;
    public ArrayList<String> packArr = new ArrayList<>();
    String appPackage = null;

    Activity context;

    public AppPromotionAdapter(Activity context, ArrayList<String> packArr, String appPackage) {
        this.appPackage = appPackage;
        this.packArr = packArr;
        this.context = context;
        // One third of the screen width in pixels, e.g. 360 on a 1080-pixel-wide display.
        width = context.getResources().getDisplayMetrics().widthPixels / 3;
    }

    public int getCount() {
        return packArr.size();
    }

    @SuppressLint("WrongConstant")
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A fresh pick of 0, 1 or 2 on every call means the same row can show frm0, frm1 or frm2
        // each time it is rebound, and the bitmap is decoded again even for a recycled view.
        Random r = new Random();
        int rand = r.nextInt(3);
       String packageName = context.getPackageName();
       int resId = context.getResources().getIdentifier(packageName+":drawable/frm" +rand , null, null);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated only when none is passed in for recycling; otherwise its holder
        // comes back from the tag set here.
        if (view == null) {
            view = mInflater.inflate(R.layout.apppromotion_home, null);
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

        // Any exception here is caught, and the row keeps whatever title it showed before, e.g. for
        // an entry without "_". A title part without "." is shown whole: "a.b_My_App.png" shows
        // "My".
        try {
            // The icon URL ends with the whole entry, e.g. appPackage "x" and entry "a.b_My.png"
            // give ".../AdsIcon/x/a.b_My.png".
            String src_icon = "http://ads.example/AdsIcon/" + appPackage + "/" + packArr.get(position);
            Animation animationZoom = zoomAnimation();
            Glide.with(context)
                    .load(src_icon).into(holder.imageView);

            holder.imageView.startAnimation(animationZoom);
            holder.tvTitle.setSelected(true);
            // Entries are "<package>_<title>.<ext>"
            holder.tvTitle.setText(FileHelper.removeExtension(packArr.get(position).split("_")[1]));
        } catch (Exception e) {
        }
        holder.img.setImageBitmap(bitmap);
        // Listeners are set again on every bind and capture this call's position, so a recycled
        // row opens the package of the entry now shown; the package is the text before the first
        // "_", e.g. "a.b" from "a.b_My.png".
        holder.btndownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packArr.get(position).split("_")[0]));
                    // Request code 159 identifies this launch to the activity's onActivityResult;
                    // a failure such as no app handling the market URI is swallowed.
                    context.startActivityForResult(intent, 159);

                } catch (Exception e2) {
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packArr.get(position).split("_")[0]));
                    context.startActivityForResult(intent, 159);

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
     * Each call loads a new Animation instance, so every row's icon runs its own copy.
     */
    private Animation zoomAnimation() {
        return AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.ic_anim);
    }

    private class ViewHolder {
        ImageView imageView, img;
        TextView tvTitle;
        Button btndownload;
        LinearLayout ll_row;
    }
}
