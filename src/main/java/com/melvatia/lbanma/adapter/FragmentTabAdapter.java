/*
 * Connects a RadioGroup to fragments, pairing the button and the fragment at the same index. The
 * constructor adds fragment from and checks its button before registering the listener. Later
 * check changes call showTab, which adds the chosen fragment on first use or shows it, and hides
 * every other added fragment, so each one keeps its state. An optional extra listener receives the
 * new index after each switch.
 */
package com.melvatia.lbanma.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部tab切换：每个RadioButton对应一个Fragment，切换时隐藏/显示，保留各页状态
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private List<RadioButton> rbs;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;

	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, List<RadioButton> rbs, int from) {
		this.fragments = fragments;
		this.rbs = rbs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		//默认显示第from页
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(from));
		commit(ft);

		//按钮都在同一个RadioGroup里，先选中再监听，初始时不回调
		rgs = (RadioGroup) rbs.get(from).getParent();
		rbs.get(from).setChecked(true);
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		for (int i = 0; i < rbs.size(); i++) {
			// A checkedId with no matching button does nothing; the loop stops at the first match.
			if (rbs.get(i).getId() == checkedId) {
				showTab(i);
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 切换到第idx页：没加过的先加入，其余已加入的隐藏
	 */
	private void showTab(int idx) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			if (i == idx) {
				if (fragment.isAdded()) {
					ft.show(fragment);
				} else {
					ft.add(fragmentContentId, fragment);
				}
			} else if (fragment.isAdded()) {
				ft.hide(fragment);
			}
		}
		commit(ft);
	}

	private FragmentManager getFragmentManager() {
		return fragmentActivity.getSupportFragmentManager();
	}

	//立即执行，isAdded()随即可信
	private void commit(FragmentTransaction ft) {
		ft.commitAllowingStateLoss();
		// Running pending transactions at once makes the next showTab's isAdded() reflect this
		// commit. commitAllowingStateLoss allows committing after state is saved, but the change
		// may then be lost on restore.
		getFragmentManager().executePendingTransactions();
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab后的额外回调
	 */
	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}
