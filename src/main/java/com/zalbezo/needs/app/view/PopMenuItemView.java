/*
 * A popup menu body: a vertical column of flat buttons, one per list item, with a divider image
 * after each but the last. Each label is the String itself, an NDMenuItem's show name, or empty
 * for any other type. Each button's tag holds its list index, and onClick reads it back to pass
 * the index and item to the listener.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalbezo.needs.logic.Model.NDMenuItem;
import com.zzzedu.app.R;

import java.util.List;

//弹出菜单子布局
public class PopMenuItemView <T> extends LinearLayout implements View.OnClickListener{

	/**
	 * Kept as the wildcard list so onClick can return the raw item for any element type.
	 */
	private Context mContext;
	private List<?> data;
	private OnPopItemClickListener listener;
	/**
	 * May be set after construction; clicks are ignored while it is null.
	 */
	public void setListener(OnPopItemClickListener listener) {
		this.listener = listener;
	}

	public PopMenuItemView(Context context,List<T> data) {
		super(context);
		mContext=context;
		this.data=data;
		View view =getView(context,data);
		this.addView(view);
	}
	
	private View getView(Context context, List<T> data) {

		LinearLayout llPopView =new LinearLayout(context);
		  LinearLayout.LayoutParams params = new   
	              LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
	            		  LayoutParams.WRAP_CONTENT);  
		llPopView.setLayoutParams(params);
		llPopView.setOrientation(LinearLayout.VERTICAL);
		llPopView.setBackgroundColor(getResources().getColor(R.color.fullplay_bg));
		
		// For three items the column holds button, divider, button, divider, button: five
		// children.
		for(int i=0;i<data.size();i++){
			if(i==data.size()-1){//最后一项不需要分隔线
				
				String name="";
				if(data.get(i) instanceof String){
					name=(String)data.get(i);
				}else if(data.get(i) instanceof NDMenuItem){
					NDMenuItem item=(NDMenuItem) data.get(i);
					name=item.getShowName();
				}
				Button btn=getButton(context,name,i);	
				llPopView.addView(btn);
			}else{
			String name="";
			if(data.get(i) instanceof String){
				name=(String)data.get(i);
			}else if(data.get(i) instanceof NDMenuItem){
				NDMenuItem item=(NDMenuItem) data.get(i);
				name=item.getShowName();
			}
			Button btn=getButton(context,name,i);
			ImageView img=getImageView(context);
			llPopView.addView(btn);
			llPopView.addView(img);
			}
		}
		
		return llPopView;
	}
	
	private static ImageView getImageView(Context context) {
		ImageView img=new ImageView(context);
		img.setBackgroundResource(R.drawable.dis_popup_side);
		
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(params);
		return img;
	}
	
	private Button getButton(Context context, String name,int i){
		Button btn=new Button(context);
		btn.setText(name);
		// The text colour comes from a colour state list resource; if it is null the button keeps
		// its default colour.
		ColorStateList csl=context.getResources().getColorStateList(R.color.popmenu_text);
		if(csl!=null){
			btn.setTextColor(csl);
		}
		btn.setTextSize(16.0f);
	
		btn.setGravity(Gravity.LEFT);
		// The index tag is what onClick uses to find the item, so it must match the list position.
		btn.setTag(i);
		btn.setPadding(6,15,50,15);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setOnClickListener(this);
		
		return btn;
	}
	

	@Override
	public void onClick(View v) {
		// The tag is an Integer set in getButton; toString and parseInt turn it back into the
		// index.
		int itemindex=Integer.parseInt(v.getTag().toString());
		if(listener!=null){
			listener.onPopItemClick(itemindex,data.get(itemindex));
		}
	}

	public interface OnPopItemClickListener {
		public void onPopItemClick(int itemindex,Object object);
	}
}
