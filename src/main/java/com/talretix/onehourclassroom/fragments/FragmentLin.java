/*
 * Base class for the app's fragments: onCreateView inflates the layout named by layoutResId into
 * layout, then calls initData and initView in that order, so subclasses can read layout in
 * initView. It also holds a shared progress dialog, plays a transition through ActivityAmin after
 * each activity launch, and reports page start and end to MobclickAgent on resume and pause.
 */
package com.talretix.onehourclassroom.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talretix.onehourclassroom.R;
import com.talretix.onehourclassroom.amin.ActivityAmin;
import com.talretix.onehourclassroom.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

public abstract class FragmentLin extends Fragment implements View.OnClickListener {
    protected View layout = null;
    /**
     * Set in onCreate, which runs before onCreateView, so it is available when initView runs.
     */
    protected Activity mContext;

    protected abstract int layoutResId();

    protected abstract void initView();

    protected abstract void initData();

    public CustomProgressDialog pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters from the container are not applied to
        // the root view.
        layout = inflater.inflate(layoutResId(), null);
        initData();
        initView();
        return layout;
    }

    /**
     * Creates the dialog on first use; because dismissProgressDialog drops the reference, each
     * show after a dismiss builds a new dialog.
     */
    public void showProgressDialog() {
        if (pd == null) {
            pd = CustomProgressDialog.createDialog(getActivity());
            pd.setMessage(getResources().getString(R.string.loading));
        }
        pd.setCanceledOnTouchOutside(true);
        pd.show();
    }

    public void dismissProgressDialog() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    protected void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 启动activity 统一入入口，方便加动画
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        ActivityAmin.startActivityAmin(getActivity());
    }

    /**
     * 启动activity 统一入入口，方便加动画
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ActivityAmin.startActivityAmin(getActivity());
    }

    /**
     * 统计页面
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getRunningActivityName()); // 统计页面
    }

    /**
     * 结束页面统计
     */
    @Override
    public void onPause() {
        super.onPause();

        // Uses the same name as onPageStart in onResume, so each start has a matching end.
        MobclickAgent.onPageEnd(getRunningActivityName());
    }

    /**
     * 获取当前Fragment的类名（toString() 中 "{" 之前的部分）
     */
    private String getRunningActivityName() {
        String contextString = this.toString();

        // Takes the text before the first "{" in this fragment's toString as the page name for
        // both tracking calls.
        return contextString.substring(0, contextString.indexOf("{"));

    }
}
