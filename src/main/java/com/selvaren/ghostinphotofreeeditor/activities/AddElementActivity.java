package com.selvaren.ghostinphotofreeeditor.activities;

import androidx.core.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import app.ghost.GhostItems;

import com.selvaren.ghostinphotofreeeditor.R;

/**
 * Grid picker for ghost images. It returns RESULT_OK with the chosen ghost's id under "GHOST_ID",
 * or RESULT_CANCELED with an empty intent.
 */
public class AddElementActivity extends Activity implements AdapterView.OnItemClickListener {
    public GhostAdapter ghostAdapter;


    // Just a holder for the ImageView in each cell
    public static class GhostImageHolder {
        public ImageView thumbnail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_element);



        Window window = this.getWindow();

        // The navigation bar colour can only be set from Lollipop onwards, so older devices keep
        // the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppMain));
        }

        ghostAdapter = new GhostAdapter(this);

        GridView grid = findViewById(R.id.gridView_ghosts);
        grid.setAdapter(ghostAdapter);
        grid.setOnItemClickListener(this);

    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    public void backToEditor(View view)
    {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //just return the index clicked to the other activity
        Intent data = new Intent();
        // The position indexes GhostItems.ghosts directly, the same array the adapter counts and
        // draws. The extra carries that entry's id field, not the position.
        data.putExtra("GHOST_ID", GhostItems.ghosts[position].index);

        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    public void onResume(){
        super.onResume();

        SharedPreferences photosGridPrefs = getSharedPreferences("PHOTOS",MODE_PRIVATE);
        // A missing key reads as false, so the hint toast shows on the first visit. After that the
        // flag below suppresses it.
        boolean showToast = photosGridPrefs.getBoolean("SCROLL_TOAST", false);

        if(!showToast) {

            //activity is all yours, just go and create the toast
            Toast toast = new Toast(this);

            View toastView = getLayoutInflater().inflate(R.layout.customtoast, null);

            //fill the toast
            //  set view for toast
            toast.setView(toastView);
            toast.setDuration(Toast.LENGTH_SHORT);
            int padding = (int) getResources().getDimension(R.dimen.toast_padding_topbottom);
            // set gravity for toast to bottom
            toast.setGravity(Gravity.BOTTOM, 0, padding);                      // may need to adjust ypos based on screensize
            // display it
            toast.setDuration(Toast.LENGTH_LONG);
            // The later LENGTH_LONG call replaces the earlier LENGTH_SHORT.
            toast.show();


            //then update the shared preferences to not show it again
            SharedPreferences.Editor editor = photosGridPrefs.edit();

            editor.putBoolean("SCROLL_TOAST", true);
            // commit writes synchronously, so the flag is stored before onResume returns.
            editor.commit();

        }

    }


    /**
     * Adapter over GhostItems.ghosts. getItem yields the image resource id and getItemId yields
     * the position.
     */
    public class GhostAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        /**
         * Shared across getView calls. It only refers to the current row for the duration of a
         * single call.
         */
        public GhostImageHolder holder;

        public GhostAdapter(Context context){
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return GhostItems.ghosts.length;
        }

        @Override
        public Object getItem(int position) {
            return GhostItems.ghosts[position].drawableRes;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null)
            {
                view = inflater.inflate(R.layout.addghost_element, null);

                // Just cache the contents of the view so that
                // 'findViewById' needs only be called once for each view
                holder = new GhostImageHolder();
                holder.thumbnail = view.findViewById(R.id.ghost_image_thb);

                // The tag lets a recycled convertView find its ImageView without another
                // findViewById.
                view.setTag(holder);
            }
            else
            {
                // Get the cached contents
                holder = (GhostImageHolder)view.getTag();
            }

            // Set the image used for the specific position in this adapter
            holder.thumbnail.setImageResource(GhostItems.ghosts[position].drawableRes);

            return view;
        }
    }
}
