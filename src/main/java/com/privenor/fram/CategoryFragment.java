package com.privenor.fram;

/**
 * 分类页的返回回调（CategoryDetailsFragment2 的标题栏返回键），
 * VodFragment.OnBackClickListener 也是这一回调
 */
public class CategoryFragment {

	public interface OnBackListener {
		/**
		 * Capitalised name. Implementers must spell it exactly.
		 */
		void OnBackClicked();
	}
}
