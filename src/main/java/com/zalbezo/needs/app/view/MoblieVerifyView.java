/*
 * A panel that asks the user to confirm a mobile number. The constructor that takes only a context
 * inflates the dialog layout, keeps the hint text view, and wires the OK and cancel buttons to an
 * IConfimListener. The constructor that also takes an AttributeSet does not call init, so a view
 * built that way has no child, no hint text and no button handling.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zzzedu.app.R;

public class MoblieVerifyView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private View view = null;
	private IConfimListener listener;
    private LayoutInflater inflater;
    private TextView showtipinfo;
	public MoblieVerifyView(Context context) {
		super(context, null);
		mContext =context;		
		inflater = LayoutInflater.from(mContext);
		init();
	}

	public MoblieVerifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void init(){		
		view =  inflater.inflate(R.layout.mobile_verify_dialog, null);
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
		showtipinfo=((TextView)view.findViewById(R.id.tv_dialog_hint));
		addView(view);
	}
	
	public void setConfirmListener(IConfimListener confimListener){
		this.listener = confimListener;
	}
	
	/**
	 * Adds "<br>" and the number to the current hint text and sets the result as HTML. For
	 * example, hint "X" and "123" become "X<br>123", shown on two lines. Each further call adds
	 * another line.
	 */
	public void setVerfiyMoibleNum(String mobilenum)
	{
		if (showtipinfo!=null) {
			String tempstr=showtipinfo.getText().toString();
			tempstr=tempstr+"<br>";
			tempstr+=mobilenum;
			showtipinfo.setText(Html.fromHtml(tempstr));
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing until setConfirmListener has been called.
		if(null != listener){
		switch(v.getId()){
		case R.id.btn_dialog_ok:
			listener.confim();
			break;
		case R.id.btn_dialog_cancel:
			listener.cancel();
			break;
		default:
			break;
		}
		}
	}
	public interface IConfimListener{
		public void cancel();
		public void confim();
	}

}
