/*
 * A refresh here starts only on a tap of the header row, whereas XListView itself starts one when
 * its header is pulled down and released.
 */
package com.tencent.mm.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 代替 XListView 开源控件 com.tencent.mm.ui.xlistview.XListView（此处无法取得）。
 * 列表顶部有一行刷新头（所以数据项的 position 从 1 开始），底部有一行“加载更多”。
 * 点击头部调用 onRefresh，点击底部调用 onLoadMore；数据返回后由调用方 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView {

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 文字放在一层容器里：隐藏文字时整行高度随之为 0
		mHeaderView = createRow(context, "点击刷新");
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPullRefreshing && mListViewListener != null) {
					mPullRefreshing = true;
					mHeaderView.setText("正在刷新...");
					mListViewListener.onRefresh();
				}
			}
		});
		mFooterView = createRow(context, "加载更多");
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mPullLoading && mListViewListener != null) {
					mPullLoading = true;
					mFooterView.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
		// 头尾两行不可选中，点击它们不会触发 OnItemClickListener
		addHeaderView((View) mHeaderView.getParent(), null, false);
		addFooterView((View) mFooterView.getParent(), null, false);
	}

	private TextView createRow(Context context, String text) {
		LinearLayout container = new LinearLayout(context);
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		container.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setText("点击刷新");
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("加载更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
