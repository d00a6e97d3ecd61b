/*
 * Builds the content of a popup that asks whether to continue over the network: it inflates
 * network_dialog_layout, fills the title, message and both button labels from the constructor, and
 * on either button calls the optional listener and then dismisses the PopupWindow handed to
 * setPopupwindow.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zzzedu.app.R;

public class NetworkDailogView extends LinearLayout implements View.OnClickListener {
  public NetworkDailogView(Context context){
	  this(context,null,null,null,null);
  }
  public NetworkDailogView(Context context,String title,String msg){
	  this(context,title,msg,null,null);
  }
  public NetworkDailogView(Context context,String title,String msg,String cancel){
	  this(context,title,msg,cancel,null);
  }
  /**
   * The shorter constructors pass null for what they omit, and each null keeps the text already
   * set in the layout.
   */
  public NetworkDailogView(Context context,String title,String msg,String cancel,String continuemsg){
	  super(context);
	  mContext = context;
	  LayoutInflater flater = LayoutInflater.from(mContext);
	  View view = flater.inflate(R.layout.network_dialog_layout, null);
	  TextView title_tv = (TextView) view.findViewById(R.id.title);
	  if(title!=null)title_tv.setText(title);
	  TextView msg_tv = (TextView) view.findViewById(R.id.message);
	  if(msg!=null)msg_tv.setText(msg);
	  TextView cancle_tv = (TextView) view.findViewById(R.id.cancle_tv);
	  if(cancel!=null)cancle_tv.setText(cancel);
	  TextView continue_tv = (TextView) view.findViewById(R.id.continue_tv);
	  if(continuemsg!=null)continue_tv.setText(continuemsg);
	  
	  cancle_tv.setOnClickListener(this);
	  continue_tv.setOnClickListener(this);
	  this.addView(view);
  }
  private Context mContext;
  private PopupWindow pop;
public void setPopupwindow(PopupWindow pop) {
	this.pop = pop;
}
  @Override
  public void onClick(View v) {
	  switch (v.getId()) {
	case R.id.continue_tv:
		if(listener!=null)listener.continuepaly();
		break;
	case R.id.cancle_tv:
		if(listener!=null)listener.cancel();
		break;
	default:
		break;
	}
	// Dismissal follows every click, after the listener runs; if setPopupwindow was never called
	// the popup stays open.
	if(pop!=null)pop.dismiss();
  }
  public void setNetworkListener(INetworkListener listener){
	  this.listener = listener;
  }
  private INetworkListener listener;
  public static interface INetworkListener{
	  public void continuepaly();
	  public void cancel();
  }
  
}
