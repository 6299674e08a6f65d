/*
 * Base for fragments that load their data lazily, once they are both created and visible to the
 * user. onCreateView inflates the layout id from setContentView(), opens the shared preferences,
 * calls init, marks the view ready and checks visibility; setUserVisibleHint repeats the check
 * whenever visibility changes. lazyLoad runs at most once per fragment instance, while
 * visibleToUser or inVisibleToUser fires on every check after the view exists. It also keeps one
 * loading dialog plus toast and view-lookup helpers.
 */
package com.ixlaren.txzlapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixlaren.txzlapp.common.view.loading.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    private View view;
    private LoadingDialog progressDialog;
    protected SharedPreferences sp;
    /**
     * 标志位，标志Fragment已经初始化完成
     */
    protected boolean isInit = false;
    /**
     * 标志位，标志是否为第一次加载
     */
    protected boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(setContentView(), container, false);
        sp = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        init();
        isInit = true;
        // Covers a fragment marked visible before its view existed, when setUserVisibleHint
        // returned early.
        isCanLoadData();
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLoadData();
    }


    /**
     * 判断是否可以加载数据
     * 可以则调用{@link #lazyLoad()}，并将isFirstLoad = false;
     */

    private void isCanLoadData() {
        // Visibility changes before onCreateView or after onDestroyView are ignored.
        if (!isInit) {
            return;
        }

        if (getUserVisibleHint()) {
            if (isFirstLoad) {
                // isFirstLoad is never reset in onDestroyView, so a recreated view does not
                // trigger lazyLoad again.
                isFirstLoad = false;
                lazyLoad();
            }
            visibleToUser();
        } else {
            inVisibleToUser();
        }
    }

    /**
     * 对用户可见时需要处理的时候重写此方法
     */
    public void visibleToUser() {

    }

    /**
     * 需要销毁时候重写此方法，比如计时器等
     */
    public void inVisibleToUser() {

    }


    public void onDestroyView() {
        super.onDestroyView();
        // Stops later visibility checks from calling into the destroyed view.
        isInit = false;
    }

    protected void showToast(String message) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message))
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected View getContentView() {
        return view;
    }

    /**
     * Valid only after onCreateView has set view; the unchecked cast fails at the caller's
     * assignment if the type is wrong.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int resId) {
        return (T) view.findViewById(resId);
    }

    protected abstract void init();


    protected abstract int setContentView();


    /**
     * Fragment数据的懒加载
     */
    protected abstract void lazyLoad();

    /**
     * 显示进度对话框
     */
    public void showLoading(String message) {
        // Cancels any earlier dialog before a new one replaces it, so only one is tracked.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new LoadingDialog(getActivity(), message);
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(false);
    }

    public void showLoading(int messageId) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new LoadingDialog(getActivity(), getResources().getString(messageId));
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * 隐藏进度对话框
     */
    public void hideLoading() {
        // Keeps the reference after dismissing, so the next showLoading cancels the dismissed
        // dialog before replacing it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
