/*
 * Draws each visible tree node as a row with an expand mark, an optional check box and the name;
 * the tree logic itself lives in TreeListViewAdapter. Whether check boxes appear is fixed at
 * construction. When they do, only nodes whose FileBean carries a MemberItem get one, and ticking
 * it writes straight into that item's isCheck field.
 */
package com.fenvatia.imdemo.adapter.treeview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.imdemo.adapter.treeview.bean.Node;
import com.fenvatia.imdemo.adapter.treeview.bean.TreeListViewAdapter;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;

import java.util.List;

/**
 * 组织架构树：部门行显示展开标记，成员行在勾选模式下显示勾选框（对应 MemberItem.isCheck）。
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {

	private boolean isCheck;

	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel,
			boolean isCheck) throws IllegalAccessException {
		// The super constructor builds the tree and throws if a data object lacks an id, pId or
		// label field; isCheck is set only after it returns.
		super(mTree, context, datas, defaultExpandLevel);
		this.isCheck = isCheck;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// A 48 dp minimum row height and a 24 dp mark width, converted with the display
			// density.
			row.setMinimumHeight((int) (48 * mContext.getResources().getDisplayMetrics().density));
			holder = new ViewHolder();
			holder.icon = new TextView(mContext);
			holder.icon.setMinWidth((int) (24 * mContext.getResources().getDisplayMetrics().density));
			row.addView(holder.icon);
			holder.check = new CheckBox(mContext);
			// 勾选框不抢焦点，否则整行点不到
			holder.check.setFocusable(false);
			row.addView(holder.check);
			holder.label = new TextView(mContext);
			holder.label.setTextSize(16);
			row.addView(holder.label);
			row.setTag(holder);
			convertView = row;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (node.isLeaf()) {
			holder.icon.setText("");
		} else {
			// A full-width minus marks an expanded department and a plus a collapsed one; leaves
			// get no mark.
			holder.icon.setText(node.isExpand() ? "－" : "＋");
		}

		// Nodes built from other data types carry no FileBean, so data is null and the check box
		// stays hidden.
		Object data = node.fileBean instanceof FileBean ? ((FileBean) node.fileBean).attData : null;
		if (isCheck && data instanceof MemberItem) {
			final MemberItem mi = (MemberItem) data;
			holder.check.setVisibility(View.VISIBLE);
			// Rows are recycled, so the check state and listener are set again from the item on
			// every bind. The listener is cleared on non-member rows so a reused row cannot write
			// into an earlier row's item.
			holder.check.setChecked(mi.isCheck);
			holder.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mi.isCheck = ((CheckBox) v).isChecked();
				}
			});
		} else {
			holder.check.setVisibility(View.GONE);
			holder.check.setOnClickListener(null);
		}
		holder.label.setText(node.getName());
		return convertView;
	}

	private class ViewHolder {
		TextView icon;
		CheckBox check;
		TextView label;
	}
}
