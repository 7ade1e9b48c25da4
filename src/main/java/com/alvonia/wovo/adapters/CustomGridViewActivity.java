/*
 * Adapts an array of CompanyModulesModel entries into grid cells, each with a module name, an
 * image and a notification badge. getView inflates a cell only when no recycled view is passed in,
 * and stores the cell's child views in a ViewHolder kept as the view's tag. On every call it
 * rebinds the text, image, badge and grey filter, so a recycled cell carries nothing over from its
 * last item. isEnabled reads the model's enabled flag, which the hosting grid uses to decide
 * whether a cell can be clicked. refreshData swaps in a whole new array and redraws, while
 * createDrawable is a standalone static helper that flattens layered shapes and an icon into one
 * bitmap.
 */
package com.alvonia.wovo.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvonia.wovo.R;
import com.alvonia.wovo.WovoApplication;
import com.alvonia.wovo.model.CompanyModulesModel;

public class CustomGridViewActivity extends BaseAdapter {
	private Context mContext;
	private CompanyModulesModel[] companyModulesModels;
	/**
	 * Holder of the cell most recently bound; getView reassigns it on every call, so it only
	 * reflects the cell being bound at that moment.
	 */
	private ViewHolder holder=null;

    // Wrapper for row data.
    static class ViewHolder
    {
        TextView menuNameTV;
        ImageView menuImageImgView;
        TextView menuNotificationTV;
    }

	public CustomGridViewActivity(Context c , CompanyModulesModel[] companyModulesModels ) {
		mContext = c;
        this.companyModulesModels = companyModulesModels;
	}

	@Override
	public int getCount() {
        // The count comes straight from the array's length, so the array passed to the constructor
        // or to refreshData must not be null.
        return companyModulesModels.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View gridView = convertView;

        // A null convertView means the grid has no cell to recycle. Only then is the layout
        // inflated and a holder created and attached as the tag, which the else branch reads back.
        if (gridView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = vi.inflate(R.layout.home_menu_grid_item, null);
            holder = new ViewHolder();
            holder.menuNameTV = gridView.findViewById(R.id.android_gridview_text);
            holder.menuImageImgView = gridView.findViewById(R.id.android_gridview_image);
            holder.menuNotificationTV = (TextView) gridView.findViewById(R.id.badgeMenuItem);
            gridView.setTag(holder);

            // The language is read from the "keepLogged" preferences, defaulting to "en-US". The
            // font swap runs once per inflated cell, so recycled cells keep the fonts they got
            // when created.
            SharedPreferences preferences = WovoApplication.getInstance().getContext().getSharedPreferences("keepLogged", Context.MODE_PRIVATE);
            String language= preferences.getString("current_language", "en-US");
            if(language.contains("my")) {
                WovoApplication.fontChanger.replaceFonts((ViewGroup) gridView);
            }
        } else {
            holder = (ViewHolder) gridView.getTag();
        }

        holder.menuNameTV.setText(companyModulesModels[position].getModuleName());
        holder.menuImageImgView.setImageDrawable(companyModulesModels[position].getModuleImage());

        // A count of zero hides the badge with INVISIBLE, which keeps its layout space; a count of
        // 3 shows the badge with the text "3". Both branches set visibility because a recycled
        // cell may carry the other state.
        if(companyModulesModels[position].getNotificationCount() == 0){
            holder.menuNotificationTV.setVisibility(View.INVISIBLE);
        }
        else {
            holder.menuNotificationTV.setVisibility(View.VISIBLE);
            holder.menuNotificationTV.setText(String.valueOf(companyModulesModels[position].getNotificationCount()));
        }

		isEnabled(position);
		// A gray filter is applied here for disabled modules and cleared for enabled ones, since
		// a recycled view may come from a disabled cell.
		if(!companyModulesModels[position].isEnabled())
            grayOut(holder.menuImageImgView);
        else
            holder.menuImageImgView.clearColorFilter();

		return gridView;
	}

	/**
	 * Replaces the array reference and asks the grid to rebind every visible cell from it.
	 */
	public void refreshData(CompanyModulesModel[] companyModulesModels)
    {
        this.companyModulesModels = companyModulesModels;
        notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for a disabled module makes the grid skip click handling for that cell.
        if(companyModulesModels[position].isEnabled()) {
            return true;
        }else{
            return false;
        }
    }

	/**
	 * Tints the view with the wfcBGGrey color using SRC_IN, which keeps only the image's alpha and
	 * replaces its colors, so the icon shows as a flat grey silhouette. The view must be an
	 * ImageView or the cast throws.
	 */
	public void grayOut(View v) {
	    ColorMatrix matrix = new ColorMatrix();
	    matrix.setSaturation(0);
	    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
	    ((ImageView)v).setColorFilter(mContext.getResources().getColor(R.color.wfcBGGrey),  PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * Builds one flattened icon from three layers: a gradient-shaded circle, a solid circle of
	 * backgroundColor above it, and d tinted grey with SRC_IN on top. disabled sets the layer
	 * alpha to 128 of 255, about half. The bitmap takes d's intrinsic width and height, so d must
	 * report a positive size.
	 */
	static Drawable createDrawable(Context context, int backgroundColor, boolean disabled, Drawable d) {
		OvalShape circle = new OvalShape();
		ShapeDrawable back = new ShapeDrawable(circle);
		back.getPaint().setColor(backgroundColor);

		ShapeDrawable shade = new ShapeDrawable(circle);
		ShapeDrawable.ShaderFactory factory = new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				// The gradient runs from top to bottom over the shape's current height, and the
				// factory rebuilds it whenever the shape is resized.
				return new LinearGradient(0, 0, 0, height, new int[] { 0xffffffff, 0xff888888, 0xff444444, 0xff000000 }, null, Shader.TileMode.REPEAT);
			}
		};
		shade.setShaderFactory(factory);

		d.setColorFilter(context.getResources().getColor(R.color.wfcBGGrey), PorterDuff.Mode.SRC_IN);
		Drawable[] layers = new Drawable[] { shade, back, d };
		LayerDrawable layered = new LayerDrawable(layers);
		layered.setAlpha(disabled ? 128 : 255);

		Bitmap temp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(temp);
		layered.setBounds(0, 0, layered.getIntrinsicWidth(), layered.getIntrinsicHeight());
		layered.draw(canvas);

		return new BitmapDrawable(context.getResources(), temp);
	}
}
