/*
 * Base fragment that keeps one content view across view recreation and gives subclasses helpers to
 * drive a title bar, page counter and bottom bar found in the host activity by resource name.
 * onAttach stores the activity in context, onCreate copies the arguments into mBundle, and
 * onCreateView builds the view once through initView, then detaches it from any earlier parent
 * before returning it. Each helper reads context, so it works only after onAttach, and it acts
 * only when the activity's layout holds the named ids. setResult packs key/value strings into an
 * intent, sets it as the activity's result and finishes the activity.
 */
package cn.selrilor.common.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import cn.selrilor.common.constans.HUCNExtra;
import cn.selrilor.common.controller.PageManager;
import cn.selrilor.common.utils.AppHelper;
import cn.selrilor.common.utils.DisplayUtils;
import cn.selrilor.common.utils.HucnValidate;
import cn.selrilor.common.utils.L;
import cn.selrilor.common.utils.RP;

public  abstract class HucnFragment extends Fragment {
	
	protected Activity context ;
	protected Bundle mBundle;
	protected LayoutInflater inflater;
	protected View containerView;
	
	/**
	 * Shared back listener: hides the soft keyboard first, then hands off to the activity's back
	 * handling, skipping it when the activity is already finishing.
	 */
	protected OnClickListener goBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AppHelper.hideSoftInput(context);
			if(!context.isFinishing()){
				context.onBackPressed();
			}
			
		}
	};
	
	/**
	 * 初始化布局
	 * @return
	 */
	protected abstract View initView();
	/**
	 * 销毁时做的事
	 */
	protected void destroy(){};
	/**
	 * 改变标题
	 */
	protected void setTitle(String title){
		// Ids are resolved by name at runtime through RP; if the layout has no title view, the
		// call changes nothing.
		int ID_TITLE_TV = RP.id(context, "hucn_title_tv");
		if(context.findViewById(ID_TITLE_TV) != null){
			((TextView)context.findViewById(ID_TITLE_TV)).setText(title);
		}
		
	};

	/**
	 * 设置左边的按钮，若资源为0 则按钮消影
	 * @param rid
	 * @param onClickListener
	 */
	protected void setLeftButton(int rid,OnClickListener onClickListener){
		int ID_LEFT_BTN = RP.id(context, "hucn_title_left_btn");
		Button leftBtn = (Button)context.findViewById(ID_LEFT_BTN);
		if(leftBtn != null){
			// A resource id of 0 hides the button, and the listener is set only when the button is
			// shown.
			if(rid!=0){
				leftBtn.setOnClickListener(onClickListener);
				leftBtn.setBackgroundResource(rid);
				leftBtn.setVisibility(View.VISIBLE);
			}else{
				leftBtn.setVisibility(View.GONE);
			}
		}	
		
	}

	protected void setRightButton(int rid,OnClickListener onClickListener){
		// Defaults to a 30x30 dp button with no text.
		setRightButton(rid, null, 30, 30,onClickListener);
	}
	/**
	 * 设置右边的按钮样式，若资源为0 则按钮消影
	 * @param rid 按钮的图标id
	 * @param name 按钮的图标上写的字
	 * @param onClickListener 按钮的事件
	 */
	protected void setRightButton(int rid,String name,int width,int height, OnClickListener onClickListener){
		
		Button rightBtn = (Button)context.findViewById(RP.id(context, "hucn_title_right_btn"));
		
		// A rid of 0 hides the button even when a name is given.
		if(rightBtn != null && rid !=0){
			if (!HucnValidate.isEmpty(name) ) {
				rightBtn.setText(name);
			}else{
				rightBtn.setText("");
			}
			rightBtn.setOnClickListener(onClickListener);
			rightBtn.setBackgroundResource(rid);
			rightBtn.setVisibility(View.VISIBLE);
			
			// The cast to RelativeLayout.LayoutParams requires the button's parent to be a
			// RelativeLayout; width and height are taken in dp and converted to pixels.
			LayoutParams param = (LayoutParams) rightBtn.getLayoutParams();
			param.width = DisplayUtils.dp2Px(width);
			param.height = DisplayUtils.dp2Px(height);
			rightBtn.setLayoutParams(param);

		}else if(rightBtn != null){
			rightBtn.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 设置当前所在页
	 * @param current 当前所在页
	 * @param totalPages 总页数
	 */
	public void setCurrentPage(int current,int totalPages){
		TextView current_page=null,total_page=null;
		// If the page views already exist they are reused; otherwise hucn_step_layout is inflated
		// onto the right of the title layout, vertically centred with a 10 dp margin. Later calls
		// then find the page views and take the first branch, so the layout is added only once.
		if(context.findViewById(RP.id(context, "hucn_setting_current_page"))!= null){
			current_page = (TextView)context.findViewById(RP.id(context, "hucn_setting_current_page"));
			total_page = (TextView)context.findViewById(RP.id(context, "hucn_setting_total_page"));
		}else if(context.findViewById(RP.id(context, "hucn_title_layout")) != null){
			// 标题栏中没有页码控件时，动态添加到标题栏右侧
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = DisplayUtils.dp2Px(10);
			
			RelativeLayout mRl = (RelativeLayout) context.findViewById(RP.id(context, "hucn_title_layout"));
			View view = LayoutInflater.from(context).inflate(RP.layout(context, "hucn_step_layout"), null);
			mRl.addView(view, params);
			current_page = (TextView)context.findViewById(RP.id(context, "hucn_setting_current_page"));
			total_page = (TextView)context.findViewById(RP.id(context, "hucn_setting_total_page"));
		}
		
		// If neither branch found the views, nothing is shown; setCurrentPage(2, 5) shows "2" and
		// "5".
		if(current_page != null){
			current_page.setText(current+"");
		}
		if(total_page != null){
			total_page.setText(totalPages+"");
		}
		
	}
	
	public void initBottomLayout(int portWidth,int portHeight){
		// Sets the height of the bottom layout's parent in raw pixels, with no dp conversion, by
		// orientation: initBottomLayout(120, 200) gives 200 in portrait and 120 in landscape. The
		// service number view must exist inside the bottom layout, because its click listener is
		// set without a null check.
		if (context.findViewById(RP.id(context, "hucn_bottom_layout")) != null) {
			LinearLayout view = (LinearLayout) context.findViewById(RP.id(context, "hucn_bottom_layout"));
			ViewGroup parent = (ViewGroup) view.getParent();
			ViewGroup.LayoutParams pr = parent.getLayoutParams();
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				pr.height = portHeight;
			} else {
				pr.height = portWidth;
			}
			parent.setLayoutParams(pr);
			
			View mServiceNumTv = view.findViewById(RP.id(context, "hucn_service_num_no_tv"));
			
			mServiceNumTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PageManager.call(context);
				}
			});
			
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		L.i(">>>Fragment onCreateView()");
		this.inflater = inflater;
		// The view is built once and reused; onDestroyView clears it, so the next creation calls
		// initView again.
		if (containerView == null) {
    		containerView = initView();
        }
        // The reused view may still belong to the previous container, and returning a view that
        // already has a parent would make adding it fail.
        removeParent(containerView);
        return containerView;
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		L.i(">>>Fragment onViewCreated()");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
		L.i(">>>Fragment onAttach()");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// After onCreate, mBundle is never null until onDestroy clears it.
		mBundle = getArguments()!= null ? getArguments():new Bundle();
		
		L.i(">>>Fragment onCreate()");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeScreen();
		L.i(">>>Fragment onConfigurationChanged()");
	}
	@Override
	public void onDestroy() {
		// Fields are cleared before the subclass destroy() hook runs, so destroy cannot use them.
		mBundle = null;
		inflater = null;
		containerView = null;
		destroy();
		super.onDestroy();
		
		L.i(">>>Fragment onDestroy()");
	}

	@Override
	public void onDetach() {
		
		super.onDetach();
		
		L.i(">>>Fragment onDetach()");
	}

	@Override
	public void onPause() {
		super.onPause();
		L.i(">>>Fragment onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		L.i(">>>Fragment onResume()");
	}

	@Override
	public void onStart() {
		super.onStart();
		
		L.i(">>>Fragment onStart()");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		containerView =null;
	}
	@Override
	public void onStop() {
		super.onStop();
		L.i(">>>Fragment onStop()");
	}
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		L.i(">>>Fragment startActivity()");
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		L.i(">>>Fragment startActivityForResult()");
	}
	
	/**
	 * Does nothing for a null view or one with no parent.
	 */
	protected void removeParent(View v) {
		if (v != null && v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}
	
	protected ViewGroup getParent(View v){

		return (ViewGroup) v.getParent();
	}
	
	/**
	 * 返回键处理
	 * @return
	 */
	public boolean onKeyBack() {
		return false;
	}
	
	/**
	 * 横竖屏切换刷新
	 */
	protected void changeScreen() {
		
	}

	protected void updateView() {
		// Rebuilds only while the view is attached; the new view is appended to the same parent
		// with default layout params.
		if(containerView != null && containerView.getParent() != null){
			
			ViewGroup parent = (ViewGroup) containerView.getParent();
			parent.removeView(containerView);
			containerView = null;
			
			containerView = initView();
			parent.addView(containerView);
		}
		
		
	}
	protected void setResult(String... texts) {
		
		Intent intent = new Intent();
		if(mBundle != null){
			// Passes back the "fragment" argument so the caller can tell which fragment produced
			// the result.
			intent.putExtra("fragment", mBundle.getString("fragment"));
		}else{
			L.i(">>>>>mBundle is null");
		}
		
		// 参数按 key, value 成对传入
		if(texts != null && (texts.length % 2 == 0)){
			// i advances by two per pass, so texts[i] is always a key and texts[i + 1] its value.
			for (int i = 0; i <= texts.length - 2; i++, i++) {
				if(texts[i] != null ){
					L.i("data :key ="+texts[i]+" ,val= "+texts[i + 1]);
					intent.putExtra(texts[i], texts[i + 1]);
				}
				
			}
		}
		
		// The result code is always HUCNExtra.RESULTCODE, and finish is skipped when the activity
		// is already finishing.
		context.setResult(HUCNExtra.RESULTCODE, intent);
		if(!context.isFinishing()){
			context.finish();
		}else{
			L.i(">>>>context is null");
		}
		
	}
}
