/*
 * Full-screen, screenshot-blocked pager of photos passed as a JSON list of BankPhoto under the key
 * list. Each page is a PreviewFragment given the photo's photopath when that is non-empty, or else
 * its servicePath, together with the savePath extra. The top bar keeps only a back button and a
 * counter reading position/total, which starts at 1/size and follows page selection.
 */
package com.ixlaren.txzlapp.function.clientvisit.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlaren.txzlapp.R;
import com.ixlaren.txzlapp.function.clientvisit.bean.BankPhoto;
import com.ixlaren.txzlapp.function.clientvisit.fragment.PreviewFragment;

import java.util.List;

/**
 * 图片预览
 * 
 */
public class ImgPreviewActivity extends FragmentActivity {
	// 内容VIEW
	private ViewPager viewPager;
	// 内容LIST
	private List<BankPhoto> list;

	private TextView rightBtn;
	private RelativeLayout head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	protected void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A missing list extra makes Gson return null, and the list.size() calls below need it
		// non-null.
		list = new Gson().fromJson(getIntent().getStringExtra("list"), new TypeToken<List<BankPhoto>>() {
		}.getType());
		setContentView(R.layout.oa_shidijiancha_preview_main);
		// 顶部初始化
		head = (RelativeLayout) findViewById(R.id.top);
		head.setBackgroundResource(android.R.color.transparent);
		head.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_tv)).setVisibility(View.GONE);
		LinearLayout backBtn = (LinearLayout) findViewById(R.id.left_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn = (TextView) findViewById(R.id.right_btn_label);
		// An empty list shows 1/0 here.
		rightBtn.setText("1/" + list.size());
		
		viewPager = (ViewPager) findViewById(R.id.preview_main);
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return list.size();
			}

			// FragmentPagerAdapter calls getItem only when no fragment exists yet for that
			// position, so each photo's fragment is built once and kept.
			@Override
			public Fragment getItem(int position) {
				String savePath = getIntent().getStringExtra("savePath");
				PreviewFragment f = new PreviewFragment();
				if (!TextUtils.isEmpty(list.get(position).getPhotopath())) {
					f.setImg(list.get(position).getPhotopath(), savePath);
				} else {
					f.setImg(list.get(position).getServicePath(), savePath);
				}

				return f;
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageSelected(int position) {
				// Positions start at 0, so the second of five photos shows 2/5.
				rightBtn.setText((position + 1) + "/" + list.size());
			}
		});
	}
}
