/*
 * Shows a course sign-up form inside this layout. The constructor inflates the form, shows the
 * course title, fills name, email and mobile from stored user info, and adds the form as a child.
 * Continue checks name first, then mobile, stops at the first failing field with an inline error,
 * and otherwise sends the application asynchronously. Both the result and the cancel button reach
 * the caller only through INotifyClickListener, so setNotifyClickListener must be called before
 * either button is pressed.
 */
package com.zalbezo.needs.app.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbezo.needs.app.common.StringUtils;
import com.zalbezo.needs.base.Contants;
import com.zalbezo.needs.base.NDCommonResult;
import com.zalbezo.needs.base.NDSaveData;
import com.zalbezo.needs.logic.Model.course;
import com.zalbezo.needs.logic.NDCourseImpl;
import com.zalbezo.needs.logic.service_.NDAnalyzeBackBlock;
import com.zzzedu.app.R;

public class GuideUserSignCouseView extends LinearLayout implements View.OnClickListener{
	private Context mContext;
	private course courseInfo;
	private INotifyClickListener listener;
	private TextView tv_courseName;
	private EditText ed_Name;
	private EditText ed_Email;
	private EditText ed_Idcard;
	private EditText ed_Moible;
	
	public GuideUserSignCouseView(Context context,course courseinfo) {
		super(context);
		mContext=context;
		courseInfo=courseinfo;
		// The form is inflated with a null parent, so the root's XML layout params are ignored;
		// addView at the end of the constructor makes it this layout's child.
		View view=LayoutInflater.from(mContext).inflate(R.layout.guide_sign_couse, null);
		tv_courseName=(TextView)view.findViewById(R.id.coursename);
		ed_Name=(EditText)view.findViewById(R.id.etname);
		ed_Email=(EditText)view.findViewById(R.id.etEmail);
		ed_Idcard=(EditText)view.findViewById(R.id.etcardnum);
		ed_Moible=(EditText)view.findViewById(R.id.etmobilenum);
		tv_courseName.setText(courseInfo.getTitle());
	    view.findViewById(R.id.cancle_tv).setOnClickListener(this);
	    view.findViewById(R.id.continue_tv).setOnClickListener(this);
	    // Only name, email and mobile are filled from saved user info; the ID card field starts
	    // empty.
	    ed_Name.setText(NDSaveData.getUserInfo(Contants.NICKNAME, mContext).toString());
	    ed_Email.setText(NDSaveData.getUserInfo(Contants.EMAIL, mContext).toString());
	    ed_Moible.setText(NDSaveData.getUserInfo(Contants.MOBILE, mContext).toString());
	    this.addView(view);
	}

	public void setNotifyClickListener(INotifyClickListener listener){
		this.listener=listener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_tv:
			listener.cancel();
			break;
		case R.id.continue_tv:
			NDCourseImpl couseImpl=new NDCourseImpl();
			String userName=ed_Name.getText().toString();
			String useremail=ed_Email.getText().toString();
			// Email and ID card are read but never checked, so they are sent as typed, even when
			// empty.
			String userIdcard=ed_Idcard.getText().toString();
			String userMobile=ed_Moible.getText().toString();
			//判断数据是否为空
			if (StringUtils.isEmpty(userName)) {
				ed_Name.setError(Html.fromHtml(mContext.getString(R.string.rederrortip,mContext.getString(R.string.emptyname))));
				ed_Name.requestFocus();
				// Breaking out of the switch sends nothing, and only the first invalid field gets
				// an error.
				break;
			}
			if (StringUtils.isEmpty(userMobile)) {
				ed_Moible.setError(Html.fromHtml(mContext.getString(R.string.rederrortip,mContext.getString(R.string.emptymobile))));
				ed_Moible.requestFocus();
				break;
			}
			// The format check runs only after the empty check, so an empty mobile shows the
			// empty-field message, not the illegal-number one.
			if (!StringUtils.isMobile(userMobile)) {
				ed_Moible.setError(Html.fromHtml(mContext.getString(R.string.rederrortip,mContext.getString(R.string.illegalmobile))));
				ed_Moible.requestFocus();
				break;
			}
			couseImpl.course_student_study_apply(courseInfo.getId(), userName, useremail, userIdcard, userMobile,new NDAnalyzeBackBlock<Object>() {
				@Override
				public void OnAnalyzeBackBlock(NDCommonResult commonResult,
						Object data) {
					// A success code gives confirm(true); a failure code and any other code both
					// give confirm(false).
					if (NDCommonResult.NDResultCode.ND_RESULT_CODE_SUCCESS == commonResult.getResultCode()) {
						listener.confirm(true);
					} else if(NDCommonResult.NDResultCode.ND_RESULT_CODE_FAILURE == commonResult.getResultCode()){
						listener.confirm(false);
					}else {
						listener.confirm(false);					
					}
				}
			},mContext);

			break;
		default:
			break;
		}
	}
	
	/**
	 * confirm carries the result of the sign-up request; cancel is called only from the cancel
	 * button.
	 */
	public interface INotifyClickListener{
       public void confirm(Boolean agree);
       public void cancel();
	}

}
