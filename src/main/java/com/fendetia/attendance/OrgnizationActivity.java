/*
 * Shows a tree of departments and members, and either lets the user pick members or acts on a
 * single member. onCreate decides whether loadData fetches the lists through ApproveController on
 * a worker thread or the static lists it already holds are reused. Either way initDatas flattens
 * them into mDatas, and a HANDLER_INIT_VIEW message makes initView build or refresh the tree
 * adapter on the main thread. Selection lives in the isCheck flag of the shared MemberItem
 * objects: the finish button gathers checked members into checkMemberItems and returns them, while
 * back returns that list unchanged with isKeyBack.
 */
package com.fendetia.attendance;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvatia.cc.idcard.utils.LoadingDialog;
import com.fenvatia.cc.idcard.utils.NetWorkUtil;
import com.fenvatia.cc.idcard.utils.SharedPreferenceUtil;
import com.fenvatia.cc.idcard.utils.TimeCountUtil;
import com.fenvatia.imdemo.adapter.treeview.FileBean;
import com.fenvatia.imdemo.adapter.treeview.SimpleTreeAdapter;
import com.fenvatia.imdemo.adapter.treeview.bean.Node;
import com.fenvatia.imdemo.adapter.treeview.bean.TreeListViewAdapter;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.DeptementItem;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrgnizationActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code matched in onActivityResult; a result code of 200 for it triggers a reload.
	 */
	public static final int LEAVE = 5;

	/**
	 * Static, so it is shared by every instance and survives this screen closing; only onCreate's
	 * cache-age branch updates it, and loads caused by needLoadServerData or the finish button
	 * leave it unchanged.
	 */
	public static long last_load_time=0;
	// the cached member list is reloaded after 20 minutes
	private static long period=20*60*1000;

	private ListView lvOrgnization;
	private TreeListViewAdapter<FileBean> mAdapter;
	
	/**
	 * Message codes for handler: INIT_VIEW is sent after the lists are ready, ERROR when the fetch
	 * gave no lists.
	 */
	private final int HANDLER_INIT_VIEW = 1;
	private final int HANDLER_ERROR = 2;


	/**
	 * Flattened tree rows handed to the adapter: departments first, then members; initDatas clears
	 * and refills it in place so the adapter keeps the same list object.
	 */
	private List<FileBean> mDatas = new ArrayList<FileBean>();
	
	private boolean isCheck = false;
	private boolean isCheckAll = false;
	private boolean isShowAllCheck=false;
	private boolean isSingleCheck=false;
	private boolean isFromAttendanceConfigActivity = false;
	private Button btn_check_all;
	
	/**
	 * Starts as the preselection passed in the intent; getCheckMembers clears and refills this
	 * same list, and it is the list returned as the "checkMembers" result.
	 */
	private ArrayList<MemberItem> checkMemberItems = null;
	private boolean isFromMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orgnization1);
		isCheck = getIntent().getBooleanExtra("isCheck", false);
		isShowAllCheck=getIntent().getBooleanExtra("isShowAllCheck", false);
		isFromMain = getIntent().getBooleanExtra("isFromMain", false);
		isSingleCheck=getIntent().getBooleanExtra("isSingleCheck", false);
		isFromAttendanceConfigActivity = getIntent().getBooleanExtra("isFromAttendanceConfigActivity", false);
		checkMemberItems = getIntent().getParcelableArrayListExtra("checkMembers");
		// When 1, clicking a member returns that member to the caller instead of opening a chat.
		flg = getIntent().getIntExtra("flg", 0);
		
		Button leaveOffice = (Button) findViewById(R.id.id_leave_office);
		// The returned value is not kept, so this line has no effect on the screen.
		SharedPreferenceUtil.getStringValue(this, "my_privileges", "SelectAddPopupWindow");
		leaveOffice.setVisibility(View.GONE);
		leaveOffice.setOnClickListener(this);
		
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		lvOrgnization = (ListView) findViewById(R.id.lv_orgnization);
		findViewById(R.id.id_check_finish).setOnClickListener(this);
		
		
		btn_check_all = (Button) findViewById(R.id.id_check_all);
		btn_check_all.setOnClickListener(this);
		Button btn_invert_check = (Button) findViewById(R.id.btn_invert_check);
		btn_invert_check.setOnClickListener(this);
		
		if(isShowAllCheck){
			btn_check_all.setVisibility(View.VISIBLE);
		}else{
			btn_check_all.setVisibility(View.GONE);
		}
		
		// With preselected members passed in, the 20-minute cache age is ignored, and cached lists
		// are reused unless needLoadServerData is set or none was ever loaded.
		if(isCheck && checkMemberItems != null && checkMemberItems.size() > 0){
			
			// getIntent() on a started activity returns its launch intent, so the else branches
			// here and below only run if it is null.
			if(getIntent()!=null) {
				
				if(getIntent().getBooleanExtra("needLoadServerData", false) || ApproveController.entMemberList == null) {
					loadData();
				}else {
					initDatas();
					handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
				}
			}else {
				initDatas();
				handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
			}
		}else{
		 	// Example: if the last load was at t=0 and the screen reopens at t=1,000,000 ms, the
		 	// cached lists are reused; at t=1,300,000 ms the gap exceeds 1,200,000 ms and a reload
		 	// starts.
		 	long current_load_time=System.currentTimeMillis();
			if(ApproveController.entMemberList==null
 					|| ApproveController.entMemberList.size() == 0 || current_load_time-last_load_time>period){
				
 				last_load_time=current_load_time;
				loadData();
				
			}else{
				
				if(getIntent()!=null) {
					
					if(getIntent().getBooleanExtra("needLoadServerData", false)) {
						loadData();
					}else {
						initDatas();
						handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
					}
					
				}else {
					initDatas();
					handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
				}
				
			}
		}
		
		
		
	}
	
	/**
	 * The loading dialog is created only when none is showing, so a second call during a load
	 * reuses it; the handler dismisses it when the fetch ends.
	 */
	private void loadData(){
		TimeCountUtil.getInstance().setStartTime();
		if (dialog == null) {
			dialog = new LoadingDialog(this, getString(R.string.bcr_file_progressbar_load_title));
			dialog.show();
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					// The stored account name and password are passed to the member-list fetch;
					// the third argument is what getStringValue receives alongside the key.
					String user = SharedPreferenceUtil.getStringValue(OrgnizationActivity.this, SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, "OrgnizationActivity");
					String psw = SharedPreferenceUtil.getStringValue(OrgnizationActivity.this, SharedPreferenceUtil.KEY_AIPIM_PASSWORD, "OrgnizationActivity");
				// The fetch result goes straight into the static field every other method reads;
				// an error is reported only when both static lists are null.
				ApproveController.entMemberList = ApproveController.getInstance().getentMemberList(OrgnizationActivity.this, user, psw);
				if(ApproveController.entMemberList == null 
						&& ApproveController.deptementList == null){
					handler.obtainMessage(HANDLER_ERROR).sendToTarget();
				}else{
					// initDatas runs on this worker thread, but the adapter is touched only in
					// initView, reached through the handler on the main thread.
					initDatas();
					handler.obtainMessage(HANDLER_INIT_VIEW).sendToTarget();
				}
				
			}
		}).start();
	}
	
	/**
	 * Each department becomes a node with its own id and parent id; each member becomes a leaf
	 * whose parent is its department id, so the adapter can nest members under departments.
	 */
	private void initDatas() {
		mDatas.clear();
		if(ApproveController.deptementList != null){
			for(DeptementItem di : ApproveController.deptementList){
				// Ids arrive as strings; Integer.valueOf throws NumberFormatException for a
				// non-numeric id.
				mDatas.add(new FileBean(Integer.valueOf(di.getDeptid()), Integer.valueOf(di.getParentid()), di.getDeptname(),di));
			}
		}
		
		if(ApproveController.entMemberList != null){
			for(MemberItem mi : ApproveController.entMemberList){
				// Flags live on the shared static MemberItem objects, so each build starts from
				// this screen's preselection alone.
				mi.isCheck = false;
				if(checkMemberItems != null){
					for(MemberItem cmi : checkMemberItems){
						// From the attendance configuration screen members are matched by entCC;
						// otherwise by userid, where a null userid on a list member would throw.
						if(isFromAttendanceConfigActivity){
							if(cmi != null 
									&& mi != null
									&& mi.getEntCC() != null
									&& mi.getEntCC().equals(cmi.getEntCC())){
								mi.isCheck = true;
							}
						}else{
							if(mi.getUserid().equals(cmi.getUserid())){
								mi.isCheck = true;
							}
						}
					}
				}
				// Every member gets the same id of -1; only the parent id places it in the tree.
				mDatas.add(new FileBean(Integer.valueOf("-1"), Integer.valueOf(mi.getDeptid()), mi.getUsername(),mi));
			}
		}
	}
	
	/**
	 * Scans up to 100 running tasks and returns true as soon as one has "com.ad" as its top or
	 * base activity package.
	 */
	public boolean isRun(Context context){
	    ActivityManager mActivityManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    
		List<ActivityManager.RunningTaskInfo> mRunningActivities = mActivityManager.getRunningTasks(100);
		
		Iterator<ActivityManager.RunningTaskInfo> mIterator = mRunningActivities.iterator(); 
		
	    boolean isAppRunning = false;
	    String MY_PKG_NAME = "com.ad";
	    			
	    while(mIterator.hasNext()
	    	){
	    	ActivityManager.RunningTaskInfo mRunningProcess = mIterator.next(); 
	 
	    	if(mRunningProcess.topActivity.getPackageName().equals(MY_PKG_NAME)||
	    			 mRunningProcess.baseActivity.getPackageName().equals(MY_PKG_NAME)){
	    	
	    		isAppRunning = true;
	    	
	    		Log.i("ActivityService isRun()", mRunningProcess.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + mRunningProcess.baseActivity.getPackageName());
	     
	    		break;
	    
	    	} 
	    } 
	 
	    Log.i("ActivityService isRun()", "com.ad 程序  ...isAppRunning......" + isAppRunning);

	return isAppRunning;
	}
	
	private LoadingDialog dialog;
	private int flg;
	/**
	 * Created during field initialization on the main thread, so messages sent from the worker
	 * thread are handled there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_INIT_VIEW:
				if (dialog != null && dialog.isShowing()) {
            		dialog.dismiss();
            		dialog = null;
            	}
				initView();
				break;
				
			case HANDLER_ERROR:
				if (dialog != null && dialog.isShowing()) {
            		dialog.dismiss();
            		dialog = null;
            	}
				// Any error code other than -201 shows a load-failed toast; -201 fails silently.
				if (ApproveController.getInstance().getErrorCode() != -201) {
					Toast.makeText(OrgnizationActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// Returning false lets the Handler fall through to its own handleMessage, which does
			// nothing extra here.
			return false;
		}
	});
	
	private void initView() {
		try {
			// The adapter is built once; later calls only swap in the refilled mDatas and redraw.
			if(mAdapter == null){
				mAdapter = new SimpleTreeAdapter<FileBean>(lvOrgnization, this, mDatas, 10 ,isCheck);
				mAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
					
					@Override
					public void onClick(Node node, int position) {
						if (node.isLeaf()){
							Object obj = ((FileBean) node.fileBean).attData;
							if(obj instanceof MemberItem){
								MemberItem mi = (MemberItem)obj;
								// Members without entCC cannot be contacted, and the user's own
								// entCC is rejected, so neither case returns a result or starts a
								// chat.
								if(mi.getEntCC() == null || mi.getEntCC().equals("")){
									Toast.makeText(OrgnizationActivity.this, "该账号有问题，无法联系", Toast.LENGTH_SHORT).show();
								}else
								if(mi.getEntCC().equals(SharedPreferenceUtil.getStringValue(OrgnizationActivity.this,SharedPreferenceUtil.KEY_ENTID,"OrgnizationActivity1"))){
									Toast.makeText(OrgnizationActivity.this, "不能给自己发消息", Toast.LENGTH_SHORT).show();
								}else{
									String entid=SharedPreferenceUtil.getStringValue(OrgnizationActivity.this, SharedPreferenceUtil.KEY_ENTID, "");
									String uId=mi.getEntCC()+"@im.example";
									String uName=mi.getUsername();

									// With flg 1 the member's name, entCC and userid go back to
									// the caller and the screen closes before any chat is started.
									if (flg == 1) {	
										Intent returnIntent = new Intent();  
								        returnIntent.putExtra("Name", uName); 
								        returnIntent.putExtra("EntCC", mi.getEntCC()); 
								        returnIntent.putExtra("Userid", mi.getUserid()); 
								        setResult(RESULT_OK, returnIntent);
								        finish();
										return;
									}
									
									Intent intent = new Intent();
									try{
									// The chat screen is addressed by explicit package and class;
									// if it cannot be started, the catch asks the user to install
									// that app.
									intent.setClassName("com.fenvatia.entcc", "com.fenvatia.imdemo.ui.ReceiveActivity");
									intent.putExtra("userId", entid);
									intent.putExtra("otherUserId", uId);
									intent.putExtra("otherUserName", uName);
									intent.putExtra("isGroup", false);
									startActivity(intent);
									}catch(Exception e){
										Toast.makeText(OrgnizationActivity.this, "请安装云脉通", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}
				});
				lvOrgnization.setAdapter(mAdapter);
				TimeCountUtil.getInstance().setEndTime();
				TimeCountUtil.printTime("组织架构界面<>getentMemberList==>");
			}else{
				mAdapter.setDatas(mDatas, 10 );
				mAdapter.notifyDataSetChanged();
			}
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A first back press only closes the loading dialog and is consumed; the next one
			// leaves.
			if (dialog != null && dialog.isShowing()) {
        		dialog.dismiss();
        		dialog = null;
        		return true;
        	}
			
			Intent intent = new Intent();  
	        intent.putParcelableArrayListExtra("checkMembers", checkMemberItems); 
	        intent.putExtra("isKeyBack", true);
	        setResult(RESULT_OK, intent);
			finish();
		}
		// Reached after finish() too, so the default back handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chatting_back_btn:
			Intent intent = new Intent();  
	        intent.putParcelableArrayListExtra("checkMembers", checkMemberItems); 
	        intent.putExtra("isKeyBack", true);
	        setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.id_check_finish:
			// Without an active network connection, finishing does nothing but show a toast.
			if(!NetWorkUtil.isNetworkConnectionActive(this)){
				Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
				return;
			}
			getIntent().getStringExtra("activity");
			if(isCheck){
				// When getCheckMembers rejects a member without entCC, the screen stays open so
				// the user can change the selection.
				if(!getCheckMembers()){
					return;
				}
				   Intent backintent = new Intent();  
			       backintent.putParcelableArrayListExtra("checkMembers", checkMemberItems); 
			       setResult(RESULT_OK, backintent);
				   finish();
		
			}else{
				// Outside selection mode the finish button reloads the lists from the server.
				loadData();
			}
			
			break;
			
		case R.id.btn_invert_check:
			// Toggles every member's flag, including members under collapsed departments, and
			// redraws after each toggle.
			for(FileBean fb : mDatas){
				Object obj = fb.attData;
				if(obj instanceof MemberItem){
					MemberItem mi = (MemberItem)obj;
					mi.isCheck = !mi.isCheck;
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed and pending messages dropped so no handler call runs initView on a
		// destroyed screen.
		if (dialog != null && dialog.isShowing()) {
    		dialog.dismiss();
    		dialog = null;
    	}
		handler.removeMessages(HANDLER_INIT_VIEW);
		handler.removeMessages(HANDLER_ERROR);
		super.onDestroy();
	}

	/**
	 * Rebuilds checkMemberItems from the isCheck flags on the shared member list. If any checked
	 * member has a null or empty entCC it names them in a toast and returns false, and
	 * checkMemberItems is left holding only the members seen so far.
	 */
	private boolean getCheckMembers() {
		// Checked members without entCC are collected separately so all their names appear in one
		// toast.
		ArrayList<MemberItem> cList = new ArrayList<MemberItem>();
		if(checkMemberItems == null ){
			checkMemberItems = new ArrayList<MemberItem>();
		}else{
			// Cleared in place, so the list object received from the intent is the one refilled.
			checkMemberItems.clear();
		}
		if(ApproveController.entMemberList != null){
			for(MemberItem mi : ApproveController.entMemberList){
				if(mi.isCheck){
					if(mi.getEntCC() == null || "".equals(mi.getEntCC())){
						cList.add(mi);
					}else{
						checkMemberItems.add(mi);
					}
				}
			}
			if(cList != null && cList.size() > 0){
				String nameString = "";  
				for(MemberItem mi : cList){
					nameString += mi.getUsername()+";";  
				}
				Toast.makeText(this, nameString + "该账号有问题，无法联系", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
        case LEAVE:
        	// 200 is the custom result code this screen expects from the LEAVE request; any other
        	// result is ignored.
        	if (resultCode == 200) {
        		
				loadData();
				lvOrgnization.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				
			}
        	break;
		}
	}
}
