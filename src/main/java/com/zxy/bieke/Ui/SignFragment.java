/*
 * Daily check-in screen: an expandable list of three groups holds ten tickable tasks, each tick
 * sets one bit in sinfo, and the score is the number of set bits. When the fragment becomes
 * visible, checksign asks the server whether today's check-in is done and shows either the
 * pre-sign panel or one of two signed panels. Tapping the bottom bar opens a confirmation dialog,
 * and confirming calls sign, which posts the bit mask, the score plus any full-completion bonus, a
 * no-break flag and the stored session. Both requests send the user to LoginActivity with the
 * saved credentials when msg is "Invalid session". Row state lives in parentList and childData,
 * which MyAdapter renders and the child click listener changes.
 */
package com.zxy.bieke.Ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrozo.welike.WelikeContext;
import com.elrozo.welike.ui.WelikeToast;
import com.zxy.bieke.Model.User;
import com.zxy.bieke.R;
import com.zxy.bieke.Server.Api;
import com.zxy.bieke.Server.ApiResponse;
import com.zxy.bieke.Util.Account;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class SignFragment extends Fragment {
	
	private MyAdapter mAdapter;
	private TextView s1,hint,signtext;
	private LinearLayout Lsign;
	private RelativeLayout rlbeforesign,rlsigned_is,rlsigned_no;
	private List<Map<String, String>> parentList = new ArrayList<Map<String, String>>();   
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>(); 
	private ExpandableListView elist;
	/**
	 * Application context, used by MyAdapter to inflate rows without relying on the hosting
	 * activity.
	 */
	private Context context = WelikeContext.getApplication();
	/**
	 * sinfo is a bit mask of ticked tasks built from getFlag values; sscore is its count of set
	 * bits, and the child click listener keeps the two in step.
	 */
	private int sinfo=0,sscore=0;
	/**
	 * fullscore equals the ten tasks in lists, so a full sheet scores 10 and sign adds prizescore,
	 * posting 15.
	 */
	private static int fullscore=10,prizescore=5;
	/**
	 * Set in onCreateView so that setUserVisibleHint does not call checksign before the views it
	 * updates exist.
	 */
	private boolean hasCreated = false;
	/**
	 * Tags of ticked children, keyed only by child position; replaced with an empty set whenever a
	 * group expands.
	 */
	private HashSet<String> mChecked;
	
	   private String[] groups = {   
		        "远离邪吸",  
		        "坚定信念",  
		        "日行一善",
		    };   
	/**
	 * Row lengths 3, 4 and 3 must match the loops in initData and the getFlag keys g00 to g22, ten
	 * tasks in all.
	 */
	private String[][] lists = {   
	        {"没有破戒","没有意吸","没有遗氧" },   
	        {"没有看呼吸图、呼吸片", "学习憋为良药/吃翔讲堂", "学习戒呼吸吧精品帖","收听喜马勒戈壁FM" },   
	        {"发帖宣传戒呼吸吧", "举报戒色吧","发放/张贴戒呼吸公益广告" }
	    };  

	private HttpConfig httpconfig;
	private KJHttp kjh;
	private Type type;


	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
			View root = inflater.inflate(R.layout.fragment_sign, null);
	        elist = (ExpandableListView) root.findViewById(R.id.elist);
	        hint = (TextView) root.findViewById(R.id.text_hint);
	        signtext = (TextView) root.findViewById(R.id.text_sign);
	        Lsign =(LinearLayout) root.findViewById(R.id.bottom);
	        rlbeforesign = (RelativeLayout) root.findViewById(R.id.beforesign);
	        rlsigned_is = (RelativeLayout) root.findViewById(R.id.signed_break);
		    rlsigned_no = (RelativeLayout) root.findViewById(R.id.signed_nobreak);


	        this.getActivity().setTitle("每日签到");
	        hasCreated=true;
	        initData();
	        setListener();		
		return root;
	 }

	//检测签到情况
	private void checksign(){
		// Each call builds a fresh client with cache time zero and reads the stored user for its
		// session; that user's name and password are also what an expired session hands to
		// LoginActivity.
		httpconfig = new HttpConfig();
		httpconfig.cacheTime = 0;
		kjh = new KJHttp(httpconfig);
		type = new TypeToken<ApiResponse<Void>>() {
		}.getType();
		final ApiResponse<User> userApiResponse = Account.readUser(getContext());
		//获取签到信息
		{
			HttpParams params = new HttpParams();
			params.put("session", userApiResponse.session);
			kjh.post(Api.BASE_URL + Api.CHECKSIGN, params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					// succ "1" means not yet signed today, so the bar is enabled and the pre-sign
					// panel shown. Otherwise msg decides: an expired session, "1" for the no-break
					// panel or "0" for the break panel. Any other msg leaves the panels unchanged.
					ApiResponse<Void> apiResponse = gson.fromJson(t, type);
					//未签到
					if (apiResponse.succ.equals("1")) {
						// The hint with the red bonus text is set only in the not-signed state.
						setTextColor();
						Lsign.setClickable(true);
						Lsign.setBackgroundColor(Color.parseColor("#55acac"));
						rlbeforesign.setVisibility(View.VISIBLE);
						rlsigned_no.setVisibility(View.GONE);
						rlsigned_is.setVisibility(View.GONE);
					}
					else if(apiResponse.msg.equals("Invalid session")){
						WelikeToast.toast("登录已过期，请重新登录");
						// The reply can arrive after the fragment is detached; with no activity
						// there is nothing to start LoginActivity from or to finish.
						if (getActivity() == null)
							return;
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("username", userApiResponse.data.name);
						intent.putExtra("password", userApiResponse.data.password);
						startActivity(intent);
						getActivity().finish();
					}
					else
						//已经签到，"1"表示无破戒，"0"表示有
						if(apiResponse.msg.equals("1")){
						rlbeforesign.setVisibility(View.GONE);
						rlsigned_no.setVisibility(View.VISIBLE);
						rlsigned_is.setVisibility(View.GONE);
						}
						else if(apiResponse.msg.equals("0")){
						rlbeforesign.setVisibility(View.GONE);
						rlsigned_no.setVisibility(View.GONE);
						rlsigned_is.setVisibility(View.VISIBLE);
							}
						}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					WelikeToast.toast("签到状态检查失败");
				}
			});
		}
	}

	//当fragment对用户可见时，检测签到状态
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// isVisible is false before the view is attached, and hasCreated blocks calls made before
		// onCreateView, so checksign only runs once its views exist.
		if(this.isVisible()&& isVisibleToUser&&hasCreated){
			checksign();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Triggers a status check once the views exist, without waiting for a visibility hint from
		// the host.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}
	
	private void setTextColor(){
		String str = "        签到说明：共10项要求，每完成一项+1滑稽币，全部完成额外奖励5滑稽币。";   
        // index and len bound the bonus sentence; with SPAN_EXCLUSIVE_INCLUSIVE, text inserted
        // right after it would also turn red.
        int index = str.indexOf("全部完成额外奖励5滑稽币");   
        int len = "全部完成额外奖励5滑稽币".length();   
        int redColor = 0xffff0000;   
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);   
        ssb.setSpan(new ForegroundColorSpan(redColor), index, index + len,   
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
        hint.setText(ssb);
	}
	
	private void setListener(){
		//签到
		Lsign.setOnClickListener( new View.OnClickListener() {		
			// A field of the listener, reassigned at the start of each click so earlier messages
			// do not pile up.
			String message ="";
			@Override
			public void onClick(View v) {
				message = "确认签到吗？\n你将获取"+sscore+"枚滑稽币";
            	// The bonus line appears only when all ten tasks are ticked, for example sscore 10
            	// equal to fullscore.
            	if(sscore==fullscore){
            		message +="\n你将额外获取"+prizescore+"枚奖励滑稽币";
            	}
            	// Bit 512 is task g00; if it is not ticked, the dialog warns that a break record
            	// will be added.
            	if((sinfo & (getFlag("g00")))==0)
            		message +="\n你将增加一次破戒记录";

            	new AlertDialog.Builder(getActivity())
            	.setTitle("签到确认")
            	.setMessage(message)
            	.setPositiveButton("确定", 
                        new DialogInterface.OnClickListener() {   
                           public void onClick(DialogInterface dialog, int which) {
							   //判断有无破戒
							   int breaked=1;
							   // breaked is posted as nobreak: 1 when g00 is ticked, 0 otherwise.
							   // sinfo and sscore are read when the user confirms.
							   if((sinfo & (getFlag("g00")))==0)
								   breaked=0;
							   sign(sinfo,sscore,breaked);
						   }   
                       })  
                       .setNegativeButton("返回",  
                           new DialogInterface.OnClickListener() {   
                               public void onClick(DialogInterface dialog, int which) {      
                               }   
                       })   .show();

			}
		});
		
		
		  /**
		     * 属组展开时触发该方法，重置选中集合
		     */  
		  elist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()  {  
		   
				@Override  
				 public   void  onGroupExpand( int  groupPosition) { 
					// Each expand starts a new tick set, so the all-ticked check in the child
					// listener counts only taps made since then.
					mChecked = new  HashSet<String>();
				 }  
			    
			  });  
		  
		    /**
		     * 属组被点击的监听
		     */  
		     elist.setOnGroupClickListener( new  ExpandableListView.OnGroupClickListener() {
				
				@Override  
				public   boolean  onGroupClick(ExpandableListView parent, View v,
						int  groupPosition, long  id) {
				 
					// Returning false lets the list handle the click itself, expanding or
					// collapsing the group.
					return   false ;
				 }
			});
		
	    /**
	     * 属组中的条目被点击时触发该方法 
	     * groupPosition父条目的数组下标 childPosition子条目的下标 
	     */  
		  elist.setOnChildClickListener(new  ExpandableListView.OnChildClickListener() {
	            
	             @Override  
	            public   boolean  onChildClick(ExpandableListView parent, View v, int  groupPosition, int  childPosition, 
	            		long  id) {
	                s1=(TextView)v.findViewById(R.id.text_1s);
	                Map<String, String> temp = childData.get(groupPosition).get(childPosition);
	                String isChecked = temp.get("isChecked");                   
	                // The key joins both positions, for example group 1 child 3 gives "g13", which
	                // getFlag maps to 8.
	                String flag = "g"+groupPosition+childPosition;
	                
	                    // The ticked state is read from childData rather than the CheckBox,
	                    // because rows are recycled and getChildView redraws them from the map.
	                    if("No".equals(isChecked)){
	                    	temp.put("isChecked","Yes");
	                    	mChecked.add("选定"+childPosition);
	                    	s1.setVisibility(View.VISIBLE);
	                    	// OR sets the task bit, and the score is recounted from the whole
	                    	// mask, for example 512|16 = 528 gives 2.
	                    	sinfo = sinfo | getFlag(flag);
	                    	sscore =getScore(sinfo);
		                	signtext.setText("立即签到+"+sscore);
	                    } else {
	                    	temp.put("isChecked","No");
	                    	// Subtracting clears the bit because this branch runs only for an item
	                    	// marked "Yes", whose bit was set when it became "Yes".
	                    	sinfo = sinfo-getFlag(flag);
	                    	sscore =getScore(sinfo);
		                    signtext.setText("立即签到+"+sscore);
	                    	if(mChecked.contains("选定"+childPosition))
	                    		mChecked.remove("选定"+childPosition);
	                    	s1.setVisibility(View.GONE);
	                    	}
						System.out.println("选定的长度==1"+mChecked.size());
						System.out.println("选定的长度==2"+childData.get(groupPosition).size());
	                    
	                    // The group is marked complete when the tick set size equals the group's
	                    // child count, for example 4 of 4 in the second group.
	                    if(mChecked.size()== childData.get(groupPosition).size()){
	                    	parentList.get(groupPosition).put("isGroupCheckd","Yes");
	                    } else {
	                    	parentList.get(groupPosition).put("isGroupCheckd","No");
	                    }
	                // Redraws the rows from childData so the recycled views match the updated
	                // maps.
	                mAdapter.notifyDataSetChanged();  
	            return   false ;
	            
	             }  
	        });  
		
	}

	//签到
	private void sign(int info,int score,int breaked) {
		// Like checksign, each call uses a new client and the stored session.
		httpconfig = new HttpConfig();
		httpconfig.cacheTime = 0;
		kjh = new KJHttp(httpconfig);
		type = new TypeToken<ApiResponse<Void>>() {
		}.getType();
		final ApiResponse<User> userApiResponse = Account.readUser(getContext());

		HttpParams params = new HttpParams();
		params.put("info", info);
		// With all ten tasks done, the posted score is prizescore + score, 5 + 10 = 15; otherwise
		// it is the plain count.
		if(score==fullscore)
			params.put("score",prizescore+score);
		else
			params.put("score",score);
		params.put("nobreak",breaked);
		params.put("session", userApiResponse.session);
		kjh.post(Api.BASE_URL + Api.SIGN, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				ApiResponse<Void> apiResponse = gson.fromJson(t, type);
				// After success the bar is made unclickable and grey; the panels stay as they are
				// until the next checksign.
				if (apiResponse.succ.equals("1")){
					WelikeToast.toast("签到成功");
					Lsign.setClickable(false);
					Lsign.setBackgroundColor(Color.parseColor("#FFD9D3D3"));

				}
				else if(apiResponse.msg.equals("Invalid session")){
					WelikeToast.toast("登录已过期，请重新登录");
					// Same detach guard as in checksign.
					if (getActivity() == null)
						return;
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("username", userApiResponse.data.name);
					intent.putExtra("password", userApiResponse.data.password);
					startActivity(intent);
					getActivity().finish();
				}
				else
					WelikeToast.toast("签到失败" + apiResponse.msg);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WelikeToast.toast("签到失败，请检查网络");
			}
		});
	}
	
    /**
     * Rebuilds list state each time the view is created. It clears both lists and the score so a
     * recreated view does not append a second copy, then fills three group maps and their child
     * maps, all unticked. It attaches a new adapter, opens the first group and empties the tick
     * set.
     */
    private void initData() {  
        //视图重建时重新开始，避免列表重复
        parentList.clear();
        childData.clear();
        sinfo = 0;
        sscore = 0;
        // The bound 3 equals groups.length.
        for ( int  i = 0 ; i < 3 ; i++) {  
            Map<String, String> container = new  HashMap<String, String>();  
            container.put("groupText" , groups[i]);  //组
            container.put("isGroupCheckd" , "No" );  //默认选中状态不显

            parentList.add(container);  
        }  
   
        List<Map<String, String>> childList0 = new  ArrayList<Map<String, String>>();  
        for ( int  j = 0 ; j < 3 ;j++) {  
            Map<String, String> map = new  HashMap<String, String>();  
            map.put("childItem" , lists[0][j]);  
            map.put("isChecked" , "No" );
            childList0.add(map);    
        }  
        childData.add(childList0);
   
        List<Map<String, String>> childList1 = new  ArrayList<Map<String, String>>();  
        for ( int  j = 0 ; j < 4 ;j++) {  
            Map<String, String> map = new  HashMap<String, String>();  
            map.put("childItem" , lists[1][j]);  
            map.put("isChecked" , "No" );
            childList1.add(map);    
        } 
        childData.add(childList1);
   
        List<Map<String, String>> childList2 = new  ArrayList<Map<String, String>>();  
        for ( int  j = 0 ; j < 3 ;j++) {  
            Map<String, String> map = new  HashMap<String, String>();  
            map.put("childItem" , lists[2][j]);  
            map.put("isChecked" , "No" );
            childList2.add(map);    
        } 
        childData.add(childList2);
        
        mAdapter = new MyAdapter();  
        elist.setAdapter(mAdapter);  
        // The first group opens before setListener registers the expand listener, so mChecked is
        // set directly on the next line instead.
        elist.expandGroup(0);
        mChecked = new HashSet<>();
    }  

    //获取任务对于的标识码
	private int getFlag(String sflag){
		// Maps a task key to one bit, from g00 at 512 down to g22 at 1, so the ten tasks fill bits
		// 9 to 0. An unknown key gives 0, which neither sets nor clears anything.
		int flag = 0;
		switch (sflag){
			case "g00"://未破戒
				flag = 512;//10,0000,0000
				break;
			case "g01": //没有意吸
				flag = 256;//01,0000,0000
				break;
			case "g02": //没有遗氧
				flag = 128;//00,1000,0000
				break;

			case "g10"://没有看呼吸图
				flag = 64;//00,0100,0000
				break;
			case "g11": //学习憋为良药/吃翔讲堂
				flag = 32;//00,0010,0000
				break;
			case "g12": //学习戒呼吸吧精品帖
				flag = 16;//00,0001,0000
				break;
			case "g13": //收听喜马勒戈壁FM
				flag = 8;//00,0000,1000
				break;

			case "g20": //发帖宣传戒呼吸吧
				flag = 4;//00,0000,0100
				break;
			case "g21": //举报戒色吧
				flag = 2;//00,0000,0010
				break;
			case "g22": //发放/张贴戒呼吸公益广告
				flag = 1;//00,0000,0001
				break;			
			}
		return flag;
	}


	//计算二进制中1的个数
	private int getScore(int n){
		// Counts set bits by testing the low bit and shifting right; for example 517 (512 + 4 + 1)
		// gives 3. The loop ends at 0, and masks here never exceed 1023.
		int score=0;
			while(n > 0){
				if ((n & 1)>0){//判断最后一位是否为1
					score++;
				}n=n>>1;//右移1位
			}
		return score;
	}
	    
	 
	    /**
	     * Renders parentList and childData. Ids are plain positions, and hasStableIds can claim
	     * them because the lists are rebuilt only in initData, together with a new adapter.
	     */
	    private class MyAdapter extends BaseExpandableListAdapter {  
	  
	        @Override  
	        public Object getChild( int  groupPosition, int  childPosition) {  
	            return  childData.get(groupPosition).get(childPosition);  
	        }  
	  
	        @Override  
	        public long  getChildId( int  groupPosition, int  childPosition) {  
	            return  childPosition;  
	        }  
	  
	        @Override  
	        public View getChildView( int  groupPosition, int  childPosition, boolean  isLastChild, View convertView,
	                ViewGroup parent) {  
	            // Inflates a child row and caches its views in a ViewHolder on first use, then
	            // reuses them. Every field is reset from the map, including the s1Text label, so a
	            // recycled row never shows another item's tick.
	            ViewHolder holder;
	            //复用convertView
	            if (convertView == null) { 
	                holder = new  ViewHolder();
	            convertView = View.inflate(context, R.layout.listview_item, null);
	            holder.childText = (TextView) convertView.findViewById(R.id.id_text);
	            holder.childBox = (CheckBox) convertView.findViewById(R.id.id_checkbox);  
	            holder.s1Text =(TextView) convertView.findViewById(R.id.text_1s);
	            convertView.setTag(holder);   
	            } else {   
	                holder = (ViewHolder) convertView.getTag();   
	            }
	            //组中子条目对应的CheckBox checkbox表示是否被选中
	       
	            holder.childText.setText(childData.get(groupPosition).get(childPosition).get("childItem"));
	            String isChecked =(childData.get(groupPosition)).get(childPosition).get("isChecked");
	            if("No".equals(isChecked)){ 
	                holder.childBox.setChecked( false );
	                holder.s1Text.setVisibility(View.GONE);        
	            }else{
	                holder.childBox.setChecked( true );
	                holder.s1Text.setVisibility(View.VISIBLE); 
	            }
	  
	            return  convertView;  
	        }  
	  
	        @Override  
	        public int  getChildrenCount( int  groupPosition) {  
	            return  childData.get(groupPosition).size();  
	        }  
	  
	        @Override  
	        public Object getGroup( int  groupPosition) {  
	            return  parentList.get(groupPosition);  
	        }  
	  
	        @Override  
	        public int  getGroupCount() {  
	            return  parentList.size();  
	        }  
	  
	        @Override  
	        public long  getGroupId( int  groupPosition) {  
	            return  groupPosition;  
	        }  
	  
	        @Override 
	        public View getGroupView( int  groupPosition, boolean  isExpanded, View convertView, ViewGroup parent) {  
	            // Group rows reuse the same holder class but fill only groupText.
	            ViewHolder holder;
	            //复用convertView
	            if (convertView == null) { 
	                holder = new  ViewHolder();
	            convertView = View.inflate(context, R.layout.group_item, null);
	            holder.groupText = (TextView) convertView.findViewById(R.id.id_group_text);
	            convertView.setTag(holder);   
	            } else {   
	                holder = (ViewHolder) convertView.getTag();   
	            }
	  

	            holder.groupText.setText(parentList.get(groupPosition).get("groupText"));
	            
	            return  convertView;  
	        }  
	 
	        @Override  
	        public boolean  hasStableIds() {  
	            return  true ;  
	        }  
	  
	        @Override  
	        public boolean  isChildSelectable( int  groupPosition, int  childPosition) {  
	            return  true ;  
	        }  
	           
	    }

	    /**
	     * Holds the views found once per inflated row: group rows set groupText, and child rows
	     * set childText, childBox and s1Text.
	     */
	    private class ViewHolder {   
	        TextView  groupText;    // 组名   
	        TextView  childText;    // 子项   
	        TextView  s1Text;    // 子项
	        CheckBox  groupBox;     // 组列表的CheckBox   
	        CheckBox  childBox;     // 子项列表的CheckBox   
	    }
}
