/*
 * Shows the details of one MediaBean: its title, its score as text and on a rating bar, the cast,
 * director, release year, area, category and description. onCreateView inflates the layout once,
 * initViews finds the views, and updateViews copies the media's values into them. setMedia swaps
 * the media and runs updateViews again. A null text field is shown as an empty string after its
 * label.
 */
package com.privenor.fram;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.base.application.BaseFragment;
import com.base.util.DateUtil;
import com.jalnotor.sdk.media.MediaBean;
import com.privenor.niceplay.jxysj.R;

@SuppressLint("ValidFragment")
public class DetailsFragment extends BaseFragment{
	private View rootView;
	private MediaBean media;
	private RatingBar ratingBar;
	private TextView titleView;
	private TextView gradeView;
	private TextView starView;
	private TextView directorView;
	private TextView showTimeView;
	private TextView areaView;
	private TextView typeView;
	private TextView descriptionView;

	public DetailsFragment(MediaBean media) {
		this.media = media;
	}
	
	public DetailsFragment() {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(rootView==null){
            rootView = inflater.inflate(R.layout.ysj_details, container, false);
            initViews();
            updateViews();
        }
        return rootView;
    }
	
	public void setMedia(MediaBean media){
		if(media!=null){
			this.media = media;
			updateViews();
		}
	}

	public void initViews() {
		titleView = ((TextView)rootView.findViewById(R.id.tv_title));
		gradeView = ((TextView)rootView.findViewById(R.id.tv_grade));
		starView = ((TextView)rootView.findViewById(R.id.tv_star));
		directorView = ((TextView)rootView.findViewById(R.id.tv_direct));
		showTimeView = ((TextView)rootView.findViewById(R.id.tv_show_time));
		areaView = ((TextView)rootView.findViewById(R.id.tv_area));
		typeView = ((TextView)rootView.findViewById(R.id.tv_type));
		descriptionView = ((TextView)rootView.findViewById(R.id.tv_introductions_content));
		ratingBar = ((RatingBar)rootView.findViewById(R.id.room_ratingbar));
        // With a maximum of 100, the progress is the raw score, so a score of 87 fills 87 percent
        // of the bar.
        ratingBar.setStepSize(0.1f);
        ratingBar.setMax(100);
	}
	
	public void updateViews(){
		// setMedia can run before the view exists; in that case this returns, and onCreateView
		// applies the values later.
		if(rootView==null||titleView==null||media==null){
			return;
		}
		titleView.setText(media.getTitle()==null?"":media.getTitle());
        // The score is read as tenths. For example, 87 becomes "8" + "." + "7", giving "8.7",
        // followed by the localized score suffix.
        gradeView.setText(media.getScore() / 10 + "." + media.getScore() % 10+rootView.getResources().getString(R.string.ysj_search_result_listview_score));
        starView.setText(getResources().getString(R.string.ysj_tv_star)+
            (media.getActor()==null?"":media.getActor()));
        directorView.setText(getResources().getString(R.string.ysj_tv_direct)+
            (media.getDirector()==null?"":media.getDirector()));

        {
            long releasetime = media.getReleasetimeUtcMs();
            String time = "";
            // A release time of zero or less leaves the year empty, so only the label is shown.
            if(releasetime > 0) {
                time = DateUtil.formatTime(releasetime,"yyyy");
            }
            showTimeView.setText(getResources().getString(R.string.ysj_tv_show_time)+time);
        }
        areaView.setText(getResources().getString(R.string.ysj_tv_area)+
            (media.getArea()==null?"":media.getArea()));
        typeView.setText(getResources().getString(R.string.ysj_tv_type)
            +(media.getCategory()==null?"":media.getCategory()));
        descriptionView.setText(media.getDescription()==null?"":media.getDescription());
        ratingBar.setProgress(media.getScore());
    }

	@Override
	public void onDestroyView() {
		// Clearing rootView makes the next onCreateView inflate again and makes updateViews return
		// early until then.
		rootView = null;
		super.onDestroyView();
	}
}
