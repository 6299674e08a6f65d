/*
 * Shows a customer list split into two pager tabs, personal first and enterprise second, each
 * backed by its own fragment. When Constants.isPer is 0, a page-change listener points the title
 * bar's right button at the add screen for the visible tab, which is started with request code 0.
 * When that add screen returns result code 2 or 3, getPage(1, "") is called on the matching
 * fragment.
 */
package com.ixlaren.txzlapp.function.management.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.common.BaseActivity;
import com.ixlaren.txzlapp.common.Constants;
import com.ixlaren.txzlapp.function.management.fragment.EnterpriseFragment;
import com.ixlaren.txzlapp.function.management.fragment.PersonageFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagementActivity extends BaseActivity{
	/**
	 * Kept as fields so that onActivityResult reaches the same fragment instances the pager
	 * displays.
	 */
	private PersonageFragment personage;
    private EnterpriseFragment enterprise;
	@Override
	protected void initView() {
		setTitleText("客户管理");
		setLeftBtnBack(null);
		View v = getLayoutInflater().inflate(R.layout.customer_management, null);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // FLAG_SECURE keeps the window content out of screenshots, screen recordings and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);  
        mainView.addView(v, lp);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        ViewPager viewPager = (ViewPager) findViewById(R.id.note_viewpager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		// With only two pages, a limit of 2 keeps both fragments alive whichever tab is shown.
		viewPager.setOffscreenPageLimit(2);
		personage=new PersonageFragment();
        enterprise=new EnterpriseFragment();
		fragmentList.add(personage);
		fragmentList.add(enterprise);
		
        indicator.setIndicatorHeight(3);
        indicator.setIndicatorColor(getResources().getColor(R.color.main_color));
        // 仅当 isPer 为 0 时显示新增按钮
        if(Constants.isPer==0){
        	indicator.setOnPagerChangedListener(new ViewPagerIndicator.OnPagerChangedListener() {
    			@Override
    			public void onPagerChanged(int currentIndex) {
    				// Index 0 is the personal tab because fragmentList and the title array below
    				// both list personal first.
    				if(currentIndex == 0){
    					setRightBtnText("新增", new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						Intent intent=new Intent(CustomerManagementActivity.this,PersonAddActivity.class);
        						startActivityForResult(intent, 0);
        					}
        				});
    				}else{
    					setRightBtnText("新增", new View.OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						Intent intent=new Intent(CustomerManagementActivity.this,EnterpriseAddActivity.class);
        						startActivityForResult(intent, 0);
        					}
        				});
    				}
    				
    			}
    		});
        }
        // Titles and fragments are paired by position, so reordering one array without the other
        // swaps which add screen each tab opens.
        indicator.setData(new String[] { "个人","企业" }, viewPager,fragmentList);
        
        
        
	}
	@Override
	protected void initData() {
		
	}
	/** 获取新增页面返回的结果并刷新对应列表 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// A successful save returns code 2 from PersonAddActivity and code 3 from
		// EnterpriseAddActivity. Any other result, such as backing out, reloads nothing.
		if (requestCode == 0 && resultCode ==2) {
			personage.getPage(1, "");
		}
		if (requestCode == 0 && resultCode ==3) {
			enterprise.getPage(1, "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	
	

	
}
