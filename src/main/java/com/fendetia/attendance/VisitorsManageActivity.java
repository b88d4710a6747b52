/*
 * Lists visitors from the local database sorted by name pinyin. It opens the add screen or a
 * record's detail screen, and reloads the list when either one returns RESULT_OK. mData is the
 * list behind the adapter: loadData refills it, the handler removes from it when the adapter
 * reports a visitor gone from the server, and item clicks index into it by position.
 */
package com.fendetia.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fendetia.attendance.orm.MyDataDao;
import com.fenvatia.android.base.BaseActivity;
import com.fenvatia.cc.idcard.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 访客管理：访客列表，添加访客，查看访客详情
 */
public class VisitorsManageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These codes only tell the two child screens apart in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD = 1;
    private static final int REQUEST_CODE_DETAIL = 2;

    private ListView listView;
    private ListviewAdapter adapter;
    private List<People> mData = new ArrayList<People>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitors_manage);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.add).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(this);
        // The adapter gets the handler so it can post removal messages back to this screen.
        adapter = new ListviewAdapter(this, handler);
        listView.setAdapter(adapter);
        loadData();
    }

    /**
     * 读取本地访客，按姓名拼音排序后显示
     */
    private void loadData() {
        // Reloads every visitor each time, so edits made in a child screen show up.
        mData.clear();
        mData.addAll(MyDataDao.getInstance(this).queryVisitorsAll());
        // 根据a-z进行排序
        Collections.sort(mData, new Comparator<People>() {
            @Override
            public int compare(People o1, People o2) {
                // Compares whole pinyin strings, so names sort by spelling rather than by
                // character code.
                return Utils.getPingYin(o1.getName()).compareTo(Utils.getPingYin(o2.getName()));
            }
        });
        adapter.updateList(mData);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                startActivityForResult(new Intent(this, EditConsumerActivity.class), REQUEST_CODE_ADD);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, DetailConsumerActivity.class);
        Bundle bundle = new Bundle();
        // position indexes mData, so the adapter must show the rows in mData's order.
        bundle.putSerializable("people", mData.get(position));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 添加或修改访客成功后刷新列表
        if ((requestCode == REQUEST_CODE_ADD || requestCode == REQUEST_CODE_DETAIL) && resultCode == RESULT_OK) {
            loadData();
        }
    }

    /**
     * 服务器上已没有的访客(适配器已删除本地记录)从列表中移除
     */
    Handler handler = new Handler() {
        // The Handler was created on the main thread with the default looper, so this runs there
        // and can touch mData and the adapter.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 carries the removed visitor's userid in obj.
                case 1:
                    for (People p : mData) {
                        if (p.getUserid().equals(msg.obj)) {
                            // Leaving the loop right after the removal avoids the
                            // ConcurrentModificationException that continuing a for-each over an
                            // ArrayList would raise. Only the first matching userid is removed.
                            mData.remove(p);
                            break;
                        }
                    }
                    adapter.updateList(mData);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
