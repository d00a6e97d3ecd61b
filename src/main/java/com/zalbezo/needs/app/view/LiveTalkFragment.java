/*
 * Chat panel for a live session. It shows the public messages held by the meeting manager's chat
 * component and sends new ones through it. The list adapter reads that component's message map
 * directly, so after a send, or when a ReceivePublicMessageEvent arrives, notifyDataSetChanged is
 * enough to redraw. The input box takes typed text plus emoji phrases picked from a grid. The
 * emoji button hides the keyboard and toggles the grid, and focusing the input hides the grid.
 * Views are built in onCreateView, while the context, input manager and adapter are only set in
 * onActivityCreated.
 */
package com.zalbezo.needs.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvaNix.MeetingEvent.MeetingManager;
import com.evvaNix.MeetingEvent.ReceivePublicMessageEvent;
import com.needs.widget.CustomEditView;
import com.needs.widget.EmoGridView;
import com.needs.widget.Emoparser;
import com.threebody.domain.MessageBean;
import com.zzzedu.app.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveTalkFragment extends Fragment implements View.OnClickListener,TextWatcher {

	private TextAdapter adapter;
	private ImageView emoBtn;
	private EmoGridView emoGridView = null;
	private InputMethodManager inputManager = null; // 输入框管理器
	private ListView talk_list;
	private Button talk_send;
	private CustomEditView talk_input;
	private View view;

	/**
	 * Set in onActivityCreated; the emoji callback and the adapter both use it to look up
	 * Emoparser and inflate rows.
	 */
	private Context mContext;

	public LiveTalkFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.talk_list_contant, container, false);

		talk_list = (ListView) view.findViewById(R.id.talk_list);
		talk_send = (Button) view.findViewById(R.id.talk_send);
		talk_send.setOnClickListener(this);
		talk_input = (CustomEditView) view.findViewById(R.id.talk_input);
		talk_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Hiding the grid when the input gains focus keeps the grid and the soft keyboard
				// from showing together.
				if (hasFocus && emoGridView.getVisibility() == View.VISIBLE) {
					emoGridView.setVisibility(View.GONE);
				}
			}
		});

		talk_input.setOnClickListener(this);
		talk_input.addTextChangedListener(this);
		
		emoGridView = (EmoGridView) view.findViewById(R.id.emo_gridview);
		emoGridView.setOnEmoGridViewItemClick(new EmoGridView.OnEmoGridViewItemClick() {
			@Override
			public void onItemClick(int facesPos, int viewIndex) {
				// A grid position equal to (viewIndex + 1) * 20, capped at the total emoji count,
				// is treated as the delete key. For example, page 1 gives 40, but with only 35
				// emojis the delete position is 35.
				int deleteId = (viewIndex + 1) * 20;
				if (deleteId > Emoparser.getInstance(mContext).getResIdList().length)
					deleteId = Emoparser.getInstance(mContext).getResIdList().length;
				if (deleteId == facesPos) {
					// 点击了最后的删除按钮,删除最后一个表情
					String msgContent = talk_input.getText().toString();
					if (msgContent.isEmpty()) {
						return;
					}
					// Everything from the last "[" onward is cut, for example "ab[x]" becomes
					// "ab". Text without "[" is set back unchanged.
					if (msgContent.contains("[")) {
						msgContent = msgContent.substring(0, msgContent.lastIndexOf("["));
					}

					talk_input.setText(msgContent);
				} else {
					// 如果点击了表情,则添加到输入框中
					int resId=Emoparser.getInstance(mContext).getResIdList()[facesPos];
					String pharse = Emoparser.getInstance(mContext).getIdPhraseMap().get(resId);

					int startIndex = talk_input.getSelectionStart();
					Editable edit = talk_input.getEditableText();
					// A missing cursor (-1) or a cursor at the end appends the phrase; any other
					// position inserts it at the cursor.
					if (startIndex < 0 || startIndex >= edit.length()) {
						if (pharse != null) {
							// 光标不在文字中间时追加到输入框末尾
							edit.append(pharse);
						}
					} else {
						if (pharse != null) {
							edit.insert(startIndex, pharse);
						}
					}
				}

				// After every delete or insert the cursor is moved to the end, even when the
				// phrase went into the middle.
				Editable edtable = talk_input.getText();
				int position = edtable.length();
				Selection.setSelection(edtable, position);
			}
		});
		emoGridView.setAdapter();
		emoBtn = (ImageView) view.findViewById(R.id.emoji);
		emoBtn.setOnClickListener(this);

		initData();
		return view;
	}

	public void initData() {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means onEventMainThread only fires while
		// the fragment is resumed.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter = new TextAdapter();
		talk_list.setAdapter(adapter);
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void talk(String content_str) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emoji:
			// The keyboard is hidden before the grid is toggled. Only the GONE and VISIBLE states
			// are switched; an INVISIBLE grid stays as it is.
			inputManager.hideSoftInputFromWindow(talk_input.getWindowToken(), 0);
			if (emoGridView.getVisibility() == View.GONE) {
				
				emoGridView.setVisibility(View.VISIBLE);
			} else if (emoGridView.getVisibility() == View.VISIBLE) {
				
				emoGridView.setVisibility(View.GONE);

			}
			break;
		case R.id.talk_send:
			// The text is trimmed, so input made only of spaces gets the toast and nothing is
			// sent.
			String content_str = talk_input.getText().toString().trim();
			if ("".equals(content_str)) {
				Toast.makeText(getActivity(), "你还没有说话哦~~", Toast.LENGTH_SHORT).show();
				return;
			}
			// The sent text is not added to the list here. The row appears only once the chat
			// component's map holds it, and this refresh or a later event redraws the list.
			MeetingManager.getInstance().getChatCommon().sendPublicMessage(content_str);
			talk_input.setText("");
			adapter.notifyDataSetChanged();
			if (emoGridView.getVisibility() == View.VISIBLE) {
				emoGridView.setVisibility(View.GONE);
			}

			break;
		}
	}

	/**
	 * EventBus calls methods named onEventMainThread on the main thread, so the adapter can be
	 * notified directly.
	 */
	public void onEventMainThread(ReceivePublicMessageEvent event) {
		Log.e("", "onEventMainThread ReceivePublicMessageEvent");
		adapter.notifyDataSetChanged();
	}

	class TextAdapter extends BaseAdapter {
		/**
		 * The map reference is taken once, when the adapter is created; later changes inside that
		 * same map show up on refresh.
		 */
		Map<Integer,List<MessageBean>> messageMap = MeetingManager.getInstance().getChatCommon().getMessageMap();
		private RelativeLayout layout;

		public int getCount() {
			
			// Only the list stored under key 0 is shown; a missing map or missing list gives zero
			// rows.
			return (messageMap!=null&&messageMap.get(0)!=null) ?	messageMap.get(0).size() : 0;
		}

		public Object getItem(int position) {
			return (messageMap!=null&&messageMap.get(0)!=null) ?messageMap.get(0).get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a new row is inflated for every call. Other people's
			// messages use the left layout, with the name, a marker for non-public messages, four
			// spaces and the time. Your own messages use the right layout, which shows the time
			// only.
			List<MessageBean> messageList = new ArrayList<MessageBean>();
			TextView tv = null;
			if (messageMap!=null) {
				messageList = (messageMap.get(0)!=null)? messageMap.get(0) : new ArrayList<MessageBean>();
				LayoutInflater inflater = LayoutInflater.from(mContext);
					if (!messageList.get(position).isMe()) {
						layout = (RelativeLayout) inflater.inflate(R.layout.left_talk_item, null);
						TextView name = (TextView) layout.findViewById(R.id.name);
						String strName = messageList.get(position).getName();
						if (!messageList.get(position).isPublic()) {
							strName += "(对您说)";
						}
						strName += "    ";
						strName += messageList.get(position).getStrTime();
						name.setText(strName);
					} else {
						layout = (RelativeLayout) inflater.inflate(R.layout.right_talk_item, null);
						TextView time = (TextView) layout.findViewById(R.id.time);
						time.setText(messageList.get(position).getStrTime());
					}

					tv = (TextView) layout.findViewById(R.id.tv);
					// The message text goes through Emoparser.emoCharsequence before it is set on
					// the row.
					tv.setText(Emoparser.getInstance(mContext)
							.emoCharsequence(messageList.get(position).getMessage()));
			}
			return layout;
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	
	}

}
