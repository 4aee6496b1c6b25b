/*
 * Shows the stored push messages in two tabs, personal and media, and lets the user open them,
 * mark them read, select them and delete them. initView loads both lists from MsgUtil storage.
 * Each tab has its own adapter, edit flag and selection list of idx values, and currentPage
 * decides which set the shared edit, select-all and delete buttons act on. Opening the screen
 * clears the new-message flag, rebroadcasts the change action and calls exitNotify. Every change
 * to read state or list membership is written back with MsgUtil.saveMSGList, so MessageManager's
 * next merge starts from the edited lists.
 */
package com.quabera.msg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.base.util.ToastUtils;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.media.MediaBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.quabera.me.ui.WebViewActivity;
import com.privenor.fram.SpecialTopicDetailActivityForHome;
import com.privenor.jxysj.bean.PushExtraBean;
import com.privenor.niceplay.ColumnJumpUtil;
import com.privenor.niceplay.MediaJumpUtil;
import com.privenor.niceplay.jxysj.R;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
@SuppressWarnings("unchecked")
public class MsgActivity extends Activity implements OnClickListener
{
    private ListView listViewMe;
    private ListView listViewMedia;
    private LinearLayout msgLinear;
    private LinearLayout msgContent;
    private Button meBtn;
    private Button mediaBtn;
    private String url = "http://203.0.113.10:8080/public/images/poster_sample.jpg";
    /**
     * This value also decides which adapter, edit flag and selection list the shared edit,
     * select-all and delete buttons use.
     */
    private int currentPage = 0;// 0 个人，1媒资
    private MsgAdapter msgAdater;
    private MsgAdapter mediaAdapter;
    /**
     * updateMsgData replaces this reference with a freshly loaded list and hands the new list to
     * msgAdater.
     */
    ArrayList<MsgInfo> listMsg;
    ArrayList<MsgInfo> listMedia;
    private DisplayImageOptions mDisplayImageOptions;
    private boolean isMsgEditFlag;
    private boolean isMediaEditFlag;
    /**
     * These lists hold the idx strings of selected items. The same list objects are given to the
     * adapters and are only mutated, never reassigned. Items are matched by idx, so all items that
     * share an idx are selected and deleted together.
     */
    private ArrayList<String> msgSelectList = new ArrayList<String>();
    private ArrayList<String> mediaSelectList = new ArrayList<String>();
    private final static String TAG = "MsgActivity";

    private Button mEditBtn;//编辑
    private Button mAllBtn;//全选
    private Button mDeleteBtn;//删除
    private ImageView back;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysj_uhd_activity_msg);
        initView();
        // Clears the new-message flag and resends the same action MessageManager broadcasts, so
        // receivers of that action can refresh.
        MsgUtil.setIsNewMsg(false);
        Intent intent = new Intent("com.privenor.message.change");
        sendBroadcast(intent);
        MessageManager.getInstance().exitNotify();
        initListener();
        // This call must come after initView, because it reads the loaded lists and the buttons.
        currentPageChange();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the personal list is reloaded here. The media list keeps whatever initView loaded.
        updateMsgData();
    }

    /**
     * 更新推送消息UI
     */
    private void updateMsgData()
    {
        listMsg = (ArrayList<MsgInfo>) MsgUtil.getMSGList(this, false);
        if (listMsg == null)
        {
            listMsg = new ArrayList<MsgInfo>();
        }
        msgAdater.setDataList(listMsg);
        msgAdater.notifyDataSetChanged();
    }

    private void initView()
    {
        listViewMe = (ListView) findViewById(R.id.msg_list_me);
        listViewMedia = (ListView) findViewById(R.id.msg_list_media);
        msgLinear = (LinearLayout) findViewById(R.id.msg_linear_no_msg);
        msgContent = (LinearLayout) findViewById(R.id.msg_content);
        meBtn = (Button) findViewById(R.id.msg_btn_me);
        mediaBtn = (Button) findViewById(R.id.msg_btn_media);
        mEditBtn = (Button)findViewById(R.id.edit_btn);
        mAllBtn = (Button)findViewById(R.id.all_btn);
        mDeleteBtn = (Button)findViewById(R.id.delete);
        back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(this);

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.drawable.ysj_poster_default)
                .showImageOnFail(R.drawable.ysj_poster_default)
                .cacheInMemory(true).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisc(true).build();

        // A list missing from storage is replaced by an empty one below, so the size checks and
        // adapters never receive null.
        listMedia = (ArrayList<MsgInfo>) MsgUtil.getMSGList(this, true);
        listMsg = (ArrayList<MsgInfo>) MsgUtil.getMSGList(this, false);
        if (listMsg == null)
        {
            listMsg = new ArrayList<MsgInfo>();
        }
        msgAdater = new MsgAdapter(this, listMsg, false, isMsgEditFlag,
                msgSelectList, mDisplayImageOptions);
        listViewMe.setAdapter(msgAdater);

        if (listMedia == null)
        {
            listMedia = new ArrayList<MsgInfo>();
        }
        mediaAdapter = new MsgAdapter(this, listMedia, true,
                isMediaEditFlag, mediaSelectList, mDisplayImageOptions);
        listViewMedia.setAdapter(mediaAdapter);

    }

    /**
     * 改变当前页面（个人，媒体）
     */
    private void currentPageChange()
    {
        if (currentPage == 0)
        {
        	setViewShowByEditState(isMsgEditFlag);
            meBtn.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);
            mediaBtn.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
            if (listMsg != null && listMsg.size() > 0)
            {
                msgContent.setVisibility(View.VISIBLE);
                msgLinear.setVisibility(View.GONE);
                listViewMe.setVisibility(View.VISIBLE);
                listViewMedia.setVisibility(View.GONE);
            }
            else
            {
                msgContent.setVisibility(View.GONE);
                msgLinear.setVisibility(View.VISIBLE);
            }
        }
        else
        {
        	setViewShowByEditState(isMediaEditFlag);
            mediaBtn.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn_on);
            meBtn.setBackgroundResource(R.drawable.ysj_dialog_login_register_btn);
            if (listMedia != null && listMedia.size() > 0)
            {
                msgContent.setVisibility(View.VISIBLE);
                msgLinear.setVisibility(View.GONE);
                listViewMe.setVisibility(View.GONE);
                listViewMedia.setVisibility(View.VISIBLE);
            }
            else
            {
                msgContent.setVisibility(View.GONE);
                msgLinear.setVisibility(View.VISIBLE);
            }
        }


    }

    private void initListener()
    {
        listViewMe.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                if (listMsg != null)
                {
                    // The click position indexes listMsg directly, which relies on the adapter
                    // showing listMsg in the same order.
                    MsgInfo info = listMsg.get(position);
                    if (info != null)
                    {
                        if (!isMsgEditFlag)
                        {
                        	if(info.getPushMsgBean() != null){
                        		// The value 9 matches none of the branches below. An unparsable
                        		// content_type therefore still marks the message read when an
                        		// extra bean exists, but opens nothing.
                        		int content_type = 9;	
                        		try{
                        			content_type = Integer.parseInt(info.getPushMsgBean().getContent_type());
                        		}catch(NumberFormatException e){
                        			e.printStackTrace();
                        		}
                        		if(info.getPushMsgBean().getExtraBean() != null){
                        			Log.i(TAG, "getExtraBean " + info.getPushMsgBean().getExtraBean());
                        			PushExtraBean extraBean = info.getPushMsgBean().getExtraBean();
                    				// Only the first open changes read state, and that is also the
                    				// only time storage is written.
                    				if (!info.isRead())
                    				{
                    					info.setRead(true);
                    					listViewMe.invalidate();
                    					msgAdater.notifyDataSetChanged();
                    					MsgUtil.saveMSGList(MsgActivity.this,listMsg, false);
                    				}
                        			// Types 4, 3, 1 and 2 open a web page, the media player, a
                        			// column and a special topic. Any other type only marks the
                        			// message read.
                        			if(4 == content_type){//外部链接栏目webpage
                        				Intent intent = new Intent(MsgActivity.this,WebViewActivity.class);
                        				intent.putExtra("me_item", 17);
                        				intent.putExtra("msgurl", extraBean.getUrl());
                        				intent.putExtra("title", info.getTitle());
                        				startActivity(intent);
                        			}else if(3 == content_type){//媒体

                        				MediaBean bean = new MediaBean();
                        				try{
                        					// If the column id is not numeric, the exception is
                        					// printed and the bean keeps its default column id.
                        					// The column and special-topic branches below handle
                        					// it the same way.
                        					bean.setColumnId(Integer.parseInt(extraBean.getColumnId()));
                        				}catch(NumberFormatException e){
                        					e.printStackTrace();
                        				}
                        				bean.setMeta(extraBean.getMeta());
                        				bean.setId(extraBean.getMediaId());
                        				// The ZjCode path is used only when the code is non-empty
                        				// and meta is 0.
                        				if(!TextUtils.isEmpty(extraBean.getZjCode()) && bean.getMeta() == 0){
                        					bean.setCode(extraBean.getZjCode());
                        					bean.setFromZJ(true);
                        				}
                        				MediaJumpUtil.startPlayer(MsgActivity.this, bean);

                        			}else if(1 == content_type){//栏目
                        				Log.i(TAG, "TYPE_COLUMN");
                        				ColumnBean bean = new ColumnBean();
                        				try{
                        					bean.setId(Integer.parseInt(extraBean.getColumnId()));
                        				}catch(NumberFormatException e){
                        					e.printStackTrace();
                        				}
                        				bean.setTitle(extraBean.getColumnTitle());
                        				ColumnJumpUtil.jumpToColumn(MsgActivity.this, bean, null);
                        			}else if(2 ==content_type){
                        				Log.i(TAG, "TYPE_ZHUANTI");
                        				Intent intent = new Intent();
                        				ColumnBean bean = new ColumnBean();
                        				try{
                        					bean.setId(Integer.parseInt(extraBean.getColumnId()));
                        				}catch(NumberFormatException e){
                        					e.printStackTrace();
                        				}
                        				bean.setCategoryId(extraBean.getCategoryId());
                        				intent.setClass(MsgActivity.this, SpecialTopicDetailActivityForHome.class);
                        				Bundle bundle = new Bundle();
                        				bundle.putSerializable("columnbean", bean);
                        				intent.putExtras(bundle);
                        				startActivity(intent);
                        			}
                        			
                        		}
                        	
                        		
                        	}
                            
                        }
                        else
                        {// 编辑状态

                            // Toggles the item's idx in or out of the selection, and remove drops
                            // only the first matching string.
                            if (msgSelectList.contains(info.getIdx()))
                            {
                                msgSelectList.remove(info.getIdx());
                            }
                            else
                            {
                                msgSelectList.add(info.getIdx());
                            }
                            // The select-all button switches to its cancel wording once the counts
                            // match, for example 3 selected out of 3.
                            if(msgSelectList.size() == listMsg.size())
                            {
                            	mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                            }
                            else
                            {
                            	mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                            }
                            msgAdater.notifyDataSetChanged();
                        }
                    }
                }
            }

        });

        listViewMedia.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {

                if (listMedia != null)
                {
                    MsgInfo info = listMedia.get(position);
                    if (!isMediaEditFlag)
                    {
                        // MessageManager attached this bean when the message was fetched. If that
                        // lookup failed, the item is still marked read but nothing plays.
                        MediaBean bean = info.getMediaBean();
                        if (!info.isRead())
                        {
                            info.setRead(true);
                            mediaAdapter.notifyDataSetChanged();
                            MsgUtil.saveMSGList(MsgActivity.this, listMedia,
                                    true);
                        }
                        if (bean != null)
                        {
                            MediaJumpUtil.startPlayer(MsgActivity.this, bean);
                        }
                    }
                    else
                    {
                        if (mediaSelectList.contains(info.getIdx()))
                        {
                            mediaSelectList.remove(info.getIdx());
                        }
                        else
                        {
                            mediaSelectList.add(info.getIdx());
                        }
                        if(mediaSelectList.size() == listMedia.size())
                        {
                        	mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
                        }
                        else
                        {
                        	mAllBtn.setText(getString(R.string.ysj_download_selected_all));
                        }
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

    }

    @Override
    public void onClick(View v)
    {
        // Actions are dispatched by view id. The tab buttons switch currentPage and redraw, and
        // the delete button acts on whichever tab is showing.
        int id = v.getId();
		if (id == R.id.left) {
			finish();
		} else if (id == R.id.msg_btn_me) {
			currentPage = 0;
			currentPageChange();
		} else if (id == R.id.msg_btn_media) {
			currentPage = 1;
			currentPageChange();
		} else if (id == R.id.all_btn) {
			setSelectAll();
		} else if (id == R.id.delete) {
			if(currentPage == 0)
			{
				deleteMsg(false);
			}
			else
			{
				deleteMsg(true);
			}
		} else if (id == R.id.edit_btn) {
			// The select-all button's visibility serves as the edit state: GONE means the screen
			// is not editing, so a tap enters edit mode.
			if(mAllBtn.getVisibility() == View.GONE)
			{
				setEdit(true);
				setViewShowByEditState(true);
			}
			else
			{
				setEdit(false);
				setViewShowByEditState(false);
			}
		}
    }

    /**
     * Changes only the current tab's flag and adapter, and always resets the select-all label to
     * its plain wording.
     */
    private void setEdit(boolean edited)
    {
    	if (currentPage == 0)
    	{
    		isMsgEditFlag = edited;
    		msgAdater.setEditState(edited);
    		msgAdater.notifyDataSetChanged();
    	}
    	else
    	{
    		isMediaEditFlag = edited;
    		mediaAdapter.setEditState(edited);
    		mediaAdapter.notifyDataSetChanged();
    	}
    	mAllBtn.setText(getString(R.string.ysj_download_selected_all));
    }

    /**
     * If nothing is selected, only a toast is shown. Otherwise every item whose idx is selected is
     * removed, the selection is cleared, edit mode ends, and the shortened list is redrawn and
     * saved.
     */
    private void deleteMsg(boolean isMedia)
    {
        if (isMedia)
        {
            if(mediaSelectList.size() <= 0)
            {
                ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG );
            }
            else
            {
                if(listMedia != null)
                {
                    for (int i = 0; i < listMedia.size(); i++)
                    {
                        if(mediaSelectList.contains(listMedia.get(i).getIdx()))
                        {
                            listMedia.remove(i);
                            // Stepping back rechecks the same index, because the removal shifts
                            // the next item into it. For [a, b, c] with a and b selected, a is
                            // removed at 0, then b is found at 0 again, which leaves [c].
                            i--;
                        }
                    }
                    mediaSelectList.clear();
                    isMediaEditFlag = false;
                    mediaAdapter.setEditState(false);
                    // The buttons are shared between tabs, so they are reset only when the edited
                    // list belongs to the visible tab.
                    if(currentPage == 1)
                    {
                    	setViewShowByEditState(false);
                    }
                    // Re-evaluates the placeholder, which appears if every item was deleted.
                    currentPageChange();
                    mediaAdapter.notifyDataSetChanged();
                    MsgUtil.saveMSGList(this, listMedia, true);
                }
            }
            
            
            
        }
        else
        {
            if(msgSelectList.size() <= 0)
            {
                ToastUtils.getInstance().show(getString(R.string.ysj_delete_notice), Toast.LENGTH_LONG );
            }
            else
            {
                if(listMsg != null)
                {
                    for (int i = 0; i < listMsg.size(); i++)
                    {
                        if(msgSelectList.contains(listMsg.get(i).getIdx()))
                        {
                            listMsg.remove(i);
                            i--;
                        }
                    }
                    msgSelectList.clear();
                    isMsgEditFlag = false;
                    msgAdater.setEditState(false);
                    if(currentPage == 0)
                    {
                    	setViewShowByEditState(false);
                    }
                    currentPageChange();
                    msgAdater.notifyDataSetChanged();
                    MsgUtil.saveMSGList(this, listMsg, false);
                }
            }
        }
        
    }
    
    /**
     * Toggles by count. If the selection size equals the list size, the selection is cleared.
     * Otherwise it is rebuilt from every item's idx, which drops stale or duplicate entries.
     */
    private void setSelectAll()
    {
    	if(currentPage == 0)
    	{
    		if (msgSelectList.size() == listMsg.size()) 
    		{
    			msgSelectList.clear();
    			mAllBtn.setText(getString(R.string.ysj_download_selected_all));
    		}
    		else
    		{
    			msgSelectList.clear();
    			for (int i = 0; i< listMsg.size(); i++)
    			{
    				msgSelectList.add(listMsg.get(i).getIdx());
    			}
    			mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
    		}
    		msgAdater.notifyDataSetChanged();
    	}
    	else
    	{
    		if (mediaSelectList.size() == listMedia.size()) 
    		{
    			mediaSelectList.clear();
    			mAllBtn.setText(getString(R.string.ysj_download_selected_all));
    		}
    		else
    		{
    			mediaSelectList.clear();
    			for (int i = 0; i< listMedia.size(); i++)
    			{
    				mediaSelectList.add(listMedia.get(i).getIdx());
    			}
    			mAllBtn.setText(getString(R.string.ysj_download_selected_all_cancal));
    		}
    		
    		mediaAdapter.notifyDataSetChanged();
    	}
	}

	/**
	 * With show true, the select-all and delete buttons appear and the edit button reads as
	 * cancel. With show false, they are hidden and the edit label is restored.
	 */
	private void setViewShowByEditState(boolean show)
	{
		if(show)
		{	
			mAllBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			mEditBtn.setText(getString(R.string.ysj_cancel));
		}
		else
		{
			mAllBtn.setVisibility(View.GONE);
			mDeleteBtn.setVisibility(View.GONE);
			mEditBtn.setVisibility(View.VISIBLE);
			mEditBtn.setText(getString(R.string.ysj_edit));
		}
	}
}
