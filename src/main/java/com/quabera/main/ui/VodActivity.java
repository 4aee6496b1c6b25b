/*
 * Hosts one on-demand screen for the ColumnBean passed in the COLUMNBEAN extra. onCreate chooses a
 * fragment from the column's id, parent id and type, adds it to the container, and styles the
 * background to match. Resume, pause and back-key events are forwarded to the fragment fields that
 * were set, and each fragment's back or close callback finishes the activity. Second-level
 * category clicks replace the container with a CategoryDetailsFragment2 on the back stack, which
 * onFragmentBack pops.
 */
package com.quabera.main.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.base.application.ActivityBase;
import com.base.application.MyApplication;
import com.base.player.PlaybackCallback;
import com.base.util.BarUtils;
import com.jalnotor.sdk.category.CategoryBean;
import com.jalnotor.sdk.column.ColumnBean;
import com.jalnotor.sdk.column.ColumnManager;
import com.privenor.fram.CategoryDetailsFragment2;
import com.privenor.fram.FragmentVODforZJAH;
import com.privenor.fram.VodBodyFragment;
import com.privenor.fram.VodFragment;
import com.privenor.fram.VodFragment2;
import com.privenor.fram.VodSimpleFragment;
import com.privenor.niceplay.MainActivity;
import com.privenor.niceplay.MediaDetailFragment;
import com.privenor.niceplay.jxysj.R;
import com.privenor.niceplay.CloseListener;

/**
 * 点播
 *
 */

public class VodActivity extends ActivityBase implements VodBodyFragment.OnCategoryItemClickListener ,CategoryDetailsFragment2.OnFragmentBackListener {

  private static final String TAG = "VodActivity";
  private VodFragment mFragmentVod = null;

  private MediaDetailFragment mFragmentMediaDetail = null;
  private VodSimpleFragment mFragmentVodSimple = null;

  private FragmentVODforZJAH fmVoDforzj;

  private ColumnBean bean;

  private VodFragment2 fmVoDforFM;
  private CategoryDetailsFragment2 categoryDetailsFragment;
  private FragmentTransaction fragmentTransaction;
  private FragmentManager fragmentManager;

  /**
   * The launching intent must carry a Serializable ColumnBean under this key; onCreate
   * dereferences the extras and the bean without null checks.
   */
  public static final String COLUMNBEAN="columnbean";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.ysj_uhd_mediaplayer_activity);

    this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

     bean = (ColumnBean) this.getIntent().getExtras().getSerializable(COLUMNBEAN);
    // The parent id is looked up once and stored on the bean before any fragment receives it.
    bean.setPid(ColumnManager.getPid(bean.getId()));

    // The branches are checked in order: parent id or id equal to 1, then id 15, then type "H",
    // then type "I", then the default VodFragment. For example, id 15 with type "H" gets
    // VodSimpleFragment unless its parent id is 1.
    if(ColumnManager.getPid(bean.getId())==1 || bean.getId() == 1)
    {
      // Both playback callbacks, end of media and back, finish the activity.
      mFragmentMediaDetail = new MediaDetailFragment(mPlayerNeedClose, bean, new PlaybackCallback() {

        @Override
        public void reachEnd() {
          finish();
        }

        @Override
        public void back() {
          finish();

        }
      });
      MainActivity.pushPlayerFragment(R.id.container,mFragmentMediaDetail,VodActivity.this);
    }else if(bean.getId() == 15){
			if (bean != null) {
				mFragmentVodSimple = new VodSimpleFragment(bean, new VodSimpleFragment.BackClickListener() {
					
					@Override
					public void OnBackClicked() {
						finish();
					}
				});
        MainActivity.pushPlayerFragment(R.id.container,mFragmentVodSimple,VodActivity.this);
			}
    }
    else if(("H").equals(bean.getType())) {
      Log.i(TAG, "H type");
      this.fmVoDforFM = new VodFragment2(bean, new VodFragment2.BackListener() {
        @Override
        public void OnBackClicked() {
          finish();
        }
      });
       // fragmentManager is assigned only here, in the "I" branch and in initFragmentVOD; the
       // first two branches leave it null.
       fragmentManager=getSupportFragmentManager();
       fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.container, this.fmVoDforFM);
      fragmentTransaction.commit();
    }else if(("I").equals(bean.getType())){
      Log.i(TAG, "I type");

      fmVoDforzj = new FragmentVODforZJAH(bean, new FragmentVODforZJAH.OnBackClickListener() {
        @Override
        public void OnBackClicked() {
          finish();
        }
      });
      fragmentManager=getSupportFragmentManager();
      fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.container, this.fmVoDforzj);
      fragmentTransaction.commit();
    }
    else {
      Log.i(TAG, "initFragmentVOD type");
      initFragmentVOD(bean);
    }



    // Repeats the detail-screen test: the detail screen gets a plain white background, and every
    // other screen gets the main status-bar color and the shared top background.
    if(ColumnManager.getPid(bean.getId()) == 1  || bean.getId() == 1)
    {
      findViewById(R.id.container_layout).setBackgroundColor(getResources().getColor(R.color.ysj_white));
    }
    else
    {
      BarUtils.setStatusBarColor(this,getResources().getColor(R.color.ysj_uhd_maincolor));
      super.setTopOnlineBG(R.id.container_layout);

      // Any exception while clearing the top bar background is logged and ignored, so onCreate
      // still completes.
      try{
        if (MyApplication.topDrawable!=null) {
          findViewById(R.id.upline_container).setBackgroundColor(getResources()
              .getColor(R.color.ysj_transparency));
        }
      }catch (Exception e)
      {
        Log.i(TAG,"e.getMessage():   "+e.getMessage());
        e.printStackTrace();
      }

    }

    Log.i(TAG, "onCreate, end");
  }

  private void initFragmentVOD(ColumnBean bean) {

    mFragmentVod = new VodFragment(bean, mOnBackLisener);

     fragmentManager=getSupportFragmentManager();
     fragmentTransaction = fragmentManager.beginTransaction();
    fragmentTransaction.add(R.id.container, mFragmentVod);
    fragmentTransaction.commit();

  }

  /**
   * Passed into MediaDetailFragment. It pops that fragment, clears the field and finishes, and
   * does nothing if the field is already null.
   */
  private CloseListener mPlayerNeedClose = new CloseListener() {

    @Override
    public void close(MediaDetailFragment playerFragment) {
      if (mFragmentMediaDetail != null) {
        MainActivity.popPlayerFragment(mFragmentMediaDetail,VodActivity.this);
        mFragmentMediaDetail = null;
        finish();
      }
    }
  };

  /**
   * Shared by VodFragment and CategoryDetailsFragment2, so back from either one finishes the whole
   * activity rather than popping the back stack.
   */
  private VodFragment.OnBackClickListener mOnBackLisener = new VodFragment.OnBackClickListener() {

    @Override
    public void OnBackClicked() {

      finish();
    }
  };

  /**
   * Only these four fragment fields get resume forwarded, before super; fmVoDforzj and
   * categoryDetailsFragment do not.
   */
  @Override
  protected void onResume() {

    if (mFragmentMediaDetail != null) {
      mFragmentMediaDetail.setForeground(true);
      mFragmentMediaDetail.onResume();
    }

    if (mFragmentVod != null) {
      mFragmentVod.setPageVisible(true);
      mFragmentVod.onResume();
    }

    if (mFragmentVodSimple != null) {
      mFragmentVodSimple.onResume();
    }

    if (fmVoDforFM != null) {
      fmVoDforFM.onResume();
    }

    super.onResume();
  }

  @Override
  protected void onPause() {

    if (this.mFragmentMediaDetail != null) {
      this.mFragmentMediaDetail.setForeground(false);
      mFragmentMediaDetail.onPause();
    }

    if (mFragmentVod != null) {
      mFragmentVod.onPause();
    }

    if (mFragmentVodSimple != null) {
      mFragmentVodSimple.onPause();
    }

    if (fmVoDforFM != null) {
      fmVoDforFM.onPause();
    }
    super.onPause();
  }

  /**
   * true when no key is held; cleared by the first BACK key-down and set again by any key-up.
   */
  private boolean keyUp = true;

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    keyUp = true;
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    Log.i(TAG, "onKeyDown, " + keyCode);
    boolean ret = true;

    switch (keyCode) {

      case KeyEvent.KEYCODE_BACK:
        // Holding BACK produces repeated key-downs with no key-up in between; only the first gets
        // through, and the repeats are consumed here.
        if (keyUp) {
          keyUp = false;
        } else {
          return ret;
        }

        // Each fragment that exists is offered BACK in this order, and the first one that returns
        // true consumes it. If none does, the event goes to the superclass.
        if (this.mFragmentMediaDetail != null) {
          if (this.mFragmentMediaDetail.onKeyDown(keyCode)) {
            return ret;
          }
        }

        if (this.mFragmentVodSimple != null) {
          if (this.mFragmentVodSimple.onKeyDown(keyCode)) {
            return ret;
          }
        }

        if (this.mFragmentVod != null) {
          if (this.mFragmentVod.onKeyDown(keyCode)) {
            return ret;
          }
        }

        if (this.fmVoDforFM != null){
          if (this.fmVoDforFM.onKeyDown(keyCode)){
            return ret;
          }
        }

        break;

      default:
        break;
    }

    ret = super.onKeyDown(keyCode, event);
    return ret;
  }


  /**
   * Each click builds a new details fragment, replaces the container content, and records the
   * transaction so popBackStack can restore the previous fragment.
   */
  @Override
  public void onCategoryItemClick(CategoryBean bean, MyApplication.CaseEnum caseEnum) {
    //处理二级分类点击事件
         if (categoryDetailsFragment!=null){
           categoryDetailsFragment=null;
         }
         categoryDetailsFragment= new CategoryDetailsFragment2(bean, this.bean,mOnBackLisener,caseEnum);
         fragmentTransaction=getSupportFragmentManager().beginTransaction();
       fragmentTransaction.replace(R.id.container, categoryDetailsFragment);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
  }

  /**
   * Pops the transaction added by onCategoryItemClick; it relies on fragmentManager having been
   * set by one of the branches in onCreate that assign it.
   */
  @Override
  public void onFragmentBack() {
    fragmentManager.popBackStack();
  }

}
