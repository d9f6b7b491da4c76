package filters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaria.nature.photo.frame.R;

/**
 * The editors' filter strip: a thumbnail and a name per filter of {@link FilterFactory}.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;

    public FilterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return FilterFactory.NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return FilterFactory.NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        ImageView thumbnail = new ImageView(context);
        thumbnail.setImageResource(R.drawable.thumb_nature_bg_1);
        item.addView(thumbnail, new LinearLayout.LayoutParams(120, 120));
        TextView name = new TextView(context);
        name.setText(FilterFactory.NAMES[position]);
        item.addView(name);
        return item;
    }
}
