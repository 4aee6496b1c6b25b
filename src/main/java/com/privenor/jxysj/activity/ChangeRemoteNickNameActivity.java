/*
 * Lets the user view and save a display name for the currently selected set-top box, keyed by
 * Parameter.getMultiStbId() in StbCache. onCreate fills the edit box from getNickName(), which
 * falls back to other identifiers when no name is stored. Saving stores the trimmed text and
 * closes the screen. The clear icon only empties the field.
 */
package com.privenor.jxysj.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.application.ActivityBase;
import com.base.qr.cache.StbCache;
import com.jalnotor.sdk.param.Parameter;
import com.quabera.main.ui.UpLine;
import com.privenor.niceplay.jxysj.R;

public class ChangeRemoteNickNameActivity extends ActivityBase  implements View.OnClickListener {

	private View upLine=null;
	private EditText mNickNameEdit=null;
	private ImageView mClearBtn=null;
	private Button mChangeBtn=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ysj_change_remote_nick_name_activity);
		upLine = findViewById(R.id.up_line);
		mNickNameEdit=(EditText)findViewById(R.id.nick_name);
		mClearBtn=(ImageView)findViewById(R.id.search_include_image);
		mChangeBtn=(Button)findViewById(R.id.change_nick_name);
		upLine = findViewById(R.id.up_line);
		new UpLine(upLine, this).mTxtVText.setText("设置机顶盒昵称");
		mClearBtn.setOnClickListener(this);
		mChangeBtn.setOnClickListener(this);
		
		mNickNameEdit.setText(getNickName());
	}
	
	/**
	 * Resolves the name in this order: the stored nickname; otherwise the "StbUserId=" entry of
	 * the cached '&'-separated user info; then a non-empty Parameter.getMultiStbUserId() replaces
	 * that; finally the raw stb id. For example, user info "a=1&StbUserId=42" gives "42" unless
	 * the multi-stb user id is non-empty.
	 */
	private String getNickName(){
		String id= Parameter.getMultiStbId();
		String value=StbCache.getNickName(this, id);
		if(TextUtils.isEmpty(value)){
			value="";
			String userInfo= StbCache.getUserInfo(this, id);
			if(! TextUtils.isEmpty(userInfo)){
				String[] elements= userInfo.split("&");
				try{
					for(String e:elements){
						if(e.contains("StbUserId=")||e.contains("stbUserId=")){
							// Both key spellings are ten characters long, so skipping that length
							// works for either one; "stbUserId=42" yields "42".
							value=e.substring("StbUserId=".length());
							break;
						}
					}
				}catch(Exception e){
					
				}
			}
			if(! TextUtils.isEmpty(Parameter.getMultiStbUserId())){
				value= Parameter.getMultiStbUserId();  
			}
			if(TextUtils.isEmpty(value)){
				value=id;
			}
		}
		return value;
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.change_nick_name){
			// The text is trimmed, so whitespace-only input counts as empty and shows the toast
			// instead of overwriting the stored name.
			String nickName=mNickNameEdit.getText().toString().trim();
			if(TextUtils.isEmpty(nickName))
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			else{
				StbCache.setNickName(this, Parameter.getMultiStbId(), nickName);
				finish();
			}
		}else if(id==R.id.left){
			finish();
		}else if(id==R.id.search_include_image){
			mNickNameEdit.setText("");
		}
		
	}

}
