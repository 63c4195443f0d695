/*
 * Runs a four-page flow that adds password-protection questions to the account named by the
 * bundle's "username". A single submit button drives the flow, and it acts on whichever of the
 * three layouts is visible. Page 1 checks the typed password with HucnDataCenter.verifyUser. Page
 * 2 takes two different questions, chosen from HucnString.Questions through two drop views, each
 * listing what the other has not taken, plus two answers. Page 3 shows a summary, and its submit
 * sends a PasswordProtectionForm. On success the page indicator moves to 4 of 4, and after 1200 ms
 * the result "isPasswordProtection" is set to "true".
 */
package cn.selrilor.common.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selrilor.common.controller.HucnDataCenter;
import cn.selrilor.common.lan.HucnString;
import cn.selrilor.common.model.AuthForm;
import cn.selrilor.common.model.PasswordProtectionForm;
import cn.selrilor.common.net.AjaxCallBack;
import cn.selrilor.common.ui.base.HucnFragment;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.RP;
import cn.selrilor.common.utils.ToastUtil;
import cn.selrilor.common.view.DropView;
import cn.selrilor.common.view.HucnEditText;
import cn.selrilor.common.view.adapter.HucnListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SecretSettingFrgment extends HucnFragment {
	public static final String TAG = SecretSettingFrgment.class.getName();
	private DropView dropView1;
	private DropView dropView2;
	
	private HucnListAdapter<String> adapter1;
	private HucnListAdapter<String> adapter2;
	
	
	private HucnEditText passText;
	private HucnEditText q1Text;
	private HucnEditText q2Text;
	private HucnEditText a1Text;
	private HucnEditText a2Text;
	
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	
	private List<String> questions1;
	private List<String> questions2;
	
	/**
	 * Current page, 1 to 3. resetView reads it to pick the visible layout, and verifyUser and the
	 * submit listener advance it.
	 */
	private byte step=1;
	/**
	 * Page count for the indicator. Page 4 is never a layout; it is shown only through
	 * setCurrentPage after the final submit succeeds.
	 */
	private final byte totalPage=4;
	
	@Override
	protected View initView() {
		setTitle(getString(RP.string(context, "hucn_setting_add_scret")));
		setLeftButton(RP.drawable(context, "hucn_btn_back"),goBack);
		containerView=inflater.inflate(RP.layout(context, "hucn_setting_secret_layout"),null);
		containerView.findViewById(RP.id(context,"hucn_setting_secret_submit_btn")).setOnClickListener(submitListener);
		
		layout1=(LinearLayout)containerView.findViewById(RP.id(context,"hucn_setting_secret_layout1"));
		layout2=(LinearLayout)containerView.findViewById(RP.id(context,"hucn_setting_secret_layout2"));
		layout3=(LinearLayout)containerView.findViewById(RP.id(context,"hucn_setting_secret_layout3"));
		// Order matters here: containerView must be inflated before these calls look up their host
		// layouts, and initDropView writes into q1Text and q2Text, so initEditView must run first.
		initEditView();
	    initDropView();
	    setCurrentPage(step,totalPage);
		return containerView;
	}
	
	
	/**
	 * Shared factory for the two question and two answer fields: each gets a 25-character limit
	 * and a delete control.
	 */
	private HucnEditText createEditText(){
		HucnEditText editText=new HucnEditText(context);
		editText.setInputType( InputType.TYPE_CLASS_NUMBER);
		editText.setDeleteEnable(true);
		editText.setMaxLength(25);
		return editText;
	}
	private void initEditView(){
		 // The password field is built by hand, with a 15-character limit. Its text is sent again
		 // in submitTheSecret, so it must keep its content through all pages.
		 passText=new HucnEditText(context);
		 passText.setInputType(InputType.TYPE_CLASS_TEXT);
		 passText.setMaxLength(15);
		 passText.setDeleteEnable(true);
		 passText.setHint(getString(RP.string(context, "hucn_password_hint")));
		 
		 q1Text=createEditText();
		 q1Text.setHint(getString(RP.string(context, "hucn_setting_question_tip1")));
		 q2Text=createEditText();
		 q2Text.setHint(getString(RP.string(context, "hucn_setting_question_tip1")));
		 a1Text=createEditText();
		 a1Text.setHint(getString(RP.string(context, "hucn_setting_question_tip2")));
		 a2Text=createEditText();
		 a2Text.setHint(getString(RP.string(context, "hucn_setting_question_tip2")));
		 
		 // The layout holds empty LinearLayouts, and each field built in code is added into its
		 // host.
		 LinearLayout l1=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_user_password"));
		 LinearLayout q1=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_user_question_tv1"));
		 LinearLayout q2=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_user_question_tv2"));
		 LinearLayout a1=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_user_answer_tv1"));
		 LinearLayout a2=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_user_answer_tv2"));
		 l1.addView(passText);
		 q1.addView(q1Text);
		 q2.addView(q2Text);
		 a1.addView(a1Text);
		 a2.addView(a2Text);
	}
	private void initDropView(){
		dropView1=new DropView(context);
		dropView2=new DropView(context);
		LinearLayout d1=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_questions_drop_btn1"));
		LinearLayout d2=(LinearLayout) containerView.findViewById(RP.id(context,"hucn_setting_secret_questions_drop_btn2"));
		d1.addView(dropView1);
		d2.addView(dropView2);
		
		// Field 1 starts on question 0 and field 2 on question 1, so each drop list is built
		// without the other field's pick. With Questions [A, B, C], questions1 is [A, C] and
		// questions2 is [B, C].
		q1Text.setText(HucnString.Questions[0]);
		q2Text.setText(HucnString.Questions[1]);
		
		questions1=getList(HucnString.Questions[1]);
		 adapter1=new HucnListAdapter<String>(context, questions1, new HucnListAdapter.IListListener() {
			
			@Override
			public void loadMoreDate() {
				
			}
			
			@Override
			public void delete(int position) {
				
			}
			
			@Override
			public void click(int position) {
				// Picking in drop list 1 fills field 1 and rebuilds list 2 without that question,
				// so the two drop lists never offer a pick already held by the other field.
				String temp=questions1.get(position);
				q1Text.setText(temp+"");
				questions2=getList(temp);
				// adapter2 is only refreshed once it exists, because it is created after this
				// listener.
				if(adapter2!=null)adapter2.notifyDataSetChanged();
			}
			
			@Override
			public String getValue(int position) {
				return questions1.get(position);
			}
		},false);
		 questions2=getList(HucnString.Questions[0]);
		 adapter2=new HucnListAdapter<String>(context, questions2, new HucnListAdapter.IListListener() {
			
			@Override
			public void loadMoreDate() {
				
			}
			
			@Override
			public void delete(int position) {
				
			}
			
			@Override
			public void click(int position) {
				String temp=questions2.get(position);
				q2Text.setText(temp+"");
				// Mirror of the listener above: a pick in list 2 removes that question from list
				// 1.
				questions1=getList(temp);
				if(adapter1!=null)adapter1.notifyDataSetChanged();
			}
			
			@Override
			public String getValue(int position) {
				return questions2.get(position);
			}
		},false);
		 // Each drop view is bound to its anchor layout from the XML and to its adapter.
		 dropView1.setAdapter(containerView.findViewById(RP.id(context,"hucn_setting_secret_questions_layout1")), adapter1);
		 dropView2.setAdapter(containerView.findViewById(RP.id(context,"hucn_setting_secret_questions_layout2")), adapter2);
	}
	/**
	 * Steps 1 to 3 show exactly one of the three layouts. Any other step value leaves visibility
	 * as it is but still updates the page indicator.
	 */
	private void resetView(){
		if(step==1){
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.GONE);
		}else if(step==2){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
		}else if (step==3){
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout3.setVisibility(View.VISIBLE);
		}
		setCurrentPage(step,totalPage);
	}
	
	private View.OnClickListener submitListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dispatch goes by layout visibility rather than by step, checking layout1, then
			// layout2, then layout3.
			if(layout1.getVisibility()==View.VISIBLE){
				verifyUser();
			}else if(layout2.getVisibility()==View.VISIBLE){
				if(verify()){
					// Moving from page 2 to 3 needs no server call. Once verify passes, the
					// summary is filled and the button is relabelled.
					step=3;
					resetView();
					sureTheAnser();
				}
			}else if(layout3.getVisibility()==View.VISIBLE){
				submitTheSecret();
			}
		}
	};
	private void verifyUser(){
		String pass=passText.getText().toString();
		// An empty password only shows the hint as a toast and stays on page 1. Otherwise the
		// username and password go to the server, and step becomes 2 only inside updateView, so
		// without that callback the page does not change.
		if(HucnValidate.isEmpty(pass)){
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_password_hint")));
		}else{
			AuthForm form=new AuthForm();
			form.setName(mBundle.getString("username"));
			form.setPassword(passText.getText().toString());
			HucnDataCenter.getInstance().verifyUser(context,new AjaxCallBack() {
				@Override
				public <T> void updateView(T t) {
					super.updateView(t);
					step=2;
					resetView();
				}
			}, form);
		}
	}
	private boolean verify(){
		boolean value=false;
		String question1=q1Text.getText().toString();
		String question2=q2Text.getText().toString();
		String answer1=a1Text.getText().toString();
		String answer2=a2Text.getText().toString();
		// Rules are checked in order, and the first one that fails shows its toast: both questions
		// filled, both answers filled, then the two questions differ. Questions "X" and "X" with
		// both answers given end on the tip3 toast and return false.
		if(HucnValidate.isEmpty(question1)||HucnValidate.isEmpty(question2))
		ToastUtil.showMessage(context, getString(RP.string(context, "hucn_setting_question_tip1")));
		else if(HucnValidate.isEmpty(answer1)||HucnValidate.isEmpty(answer2))
		   ToastUtil.showMessage(context, getString(RP.string(context, "hucn_setting_question_tip2")));
		else if(question1.equals(question2))
			ToastUtil.showMessage(context, getString(RP.string(context, "hucn_setting_question_tip3")));
		else value=true;
		return value;
	}
	private void sureTheAnser(){
		TextView tv1=(TextView)containerView.findViewById(RP.id(context,"hucn_setting_secret_tv1"));
		TextView tv2=(TextView)containerView.findViewById(RP.id(context,"hucn_setting_secret_tv2"));
		TextView tv3=(TextView)containerView.findViewById(RP.id(context,"hucn_setting_secret_tv3"));
		TextView tv4=(TextView)containerView.findViewById(RP.id(context,"hucn_setting_secret_tv4"));
		String question=getString(RP.string(context, "hucn_reset_pwd_question"));
		String answer=getString(RP.string(context, "hucn_reset_pwd_answer"));
		// Each summary line is a localized label followed by the field's text, pairing question 1
		// with answer 1 and question 2 with answer 2.
		tv1.setText(question+q1Text.getText().toString());
		tv2.setText(answer+a1Text.getText().toString());
		tv3.setText(question+q2Text.getText().toString());
		tv4.setText(answer+a2Text.getText().toString());
		((Button)containerView.findViewById(RP.id(context,"hucn_setting_secret_submit_btn"))).setText("确定");
		
	}
	private void submitTheSecret(){
		PasswordProtectionForm form=new PasswordProtectionForm();
		// The password typed on page 1 is sent again along with both question and answer pairs.
		form.setPassword(passText.getText().toString());
		form.setName(mBundle.getString("username"));
		form.setQuestion1(q1Text.getText().toString());
		form.setAnswer1(a1Text.getText().toString());
		form.setQuestion2(q2Text.getText().toString());
		form.setAnswer2(a2Text.getText().toString());
		HucnDataCenter.getInstance().setPasswordProtection(context,
				new AjaxCallBack() {
			@Override
			public <T> void updateView(T t) {
				super.updateView(t);
				setCurrentPage(4,totalPage);
				showSuccessToast();
			}
		}, form);
	}
	
	@SuppressLint("HandlerLeak")
	private void showSuccessToast(){
		// Skipped when the activity is gone or finishing. Otherwise a toast is shown, and the
		// handler sets the result 1200 ms later.
		if(context==null||context.isFinishing())return;
		String message=getString(RP.string(context, "hucn_setting_question_tip5"));
		ToastUtil.showMessage(context, message);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setResult("isPasswordProtection", "true");
			}
		};
		handler.sendMessageDelayed(handler.obtainMessage(0), 1200);
	
	}
		//获取除指定问题外的其他问题列表
		private List<String> getList(String question){
			int len=HucnString.Questions.length;
			List<String> list=new ArrayList<String>();
			// Entries are compared with equals and keep their order. Every copy equal to question
			// is dropped, and a question not in the array gives back the full list.
			for(int i=0;i<len;i++){
				if(!HucnString.Questions[i].equals(question))
					list.add(HucnString.Questions[i]);
			}
			return list;
		}
	
}
