/*
 * Draws the results view for one vote map by filling the rows of a results layout, one row per
 * choice, with its count, name, a coloured bar sized by its share of 70% of the screen width, and
 * a percentage. A vote_position other than -1 in the map turns on the bar animation and, on the
 * chosen row while VoteManager has no record, a +1 animation. VoteAdapter calls renderResults from
 * bindItem for every page that is not showing buttons.
 */
package com.briteria.rsn.biz.vote.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.biz.topic.vote.VoteManager;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.theme.Theme;

import java.util.List;
import java.util.Map;

public class VoteResultRenderer {
    /**
     * Gives a row index one of four bar colours; indices 4 and up return 0, and
     * setBackgroundResource(0) leaves those bars with no background.
     */
    private static int getBarDrawable(int arg){
        int returnvalue = 0;
        switch(arg){
            case 0:
                returnvalue = R.drawable.biz_vote_bule;
                break;
            case 1:
                returnvalue = R.drawable.biz_vote_green;
                break;
            case 2:
                returnvalue = R.drawable.biz_vote_red;
                break;
            case 3:
                returnvalue = R.drawable.biz_vote_yellow;
                break;
        }
        return returnvalue;
    }
    /**
     * Makes the row's hidden +1 label visible before starting the vote_add animation on it.
     */
    public static void playAddOneAnimation(Context context, View view) {
        TextView addOne;
        Animation animation;
        addOne = (TextView) view.findViewById(R.id.vote_item_see_add_one);
        animation = AnimationUtils.loadAnimation(context, R.anim.vote_add);
        addOne.setVisibility(View.VISIBLE);
        
        addOne.startAnimation(animation);
       
    }
    public static void renderResults(ViewGroup content,Map detail,Context context){
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        List items;
        Theme theme = Theme.getInstance(context);
        items = (List) MapUtils.get(detail, "voteitem");
        if (items != null && items.size() > 0) {
            // -1 means no tap is pending; submitVote writes the tapped index and VoteSubmitTask
            // resets it to -1.
            int position = MapUtils.getInt(detail, "vote_position", -1);
            boolean animation;
            final int total=VoteManager.getTotalVotes(detail);
            content.removeAllViews();
            
            if ( position != -1) {
                animation = true;
            }else
            {
                animation = false;
            }
            final ViewGroup t = (ViewGroup) inflater.inflate(R.layout.biz_vote_result_layout, null);
            int childCount = t.getChildCount();
            for (int i = 0; i < childCount; i++) {
                t.getChildAt(i).setVisibility(View.GONE);
            }
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getResources().getDisplayMetrics();
            // Bars scale against 70% of the screen width, e.g. 756 px on a 1080 px screen, so a
            // ratio of 0.25 gives a 189 px bar.
            int width = (int) (0.7*dm.widthPixels);
            // As in the submit layout, at most one row per child of the inflated layout is shown.
            int count = Math.min(items.size(), childCount);
            int percentage = 0;
            for (int i = 0; i < count; i++) {
                final View child = t.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                TextView number = (TextView)child.findViewById(R.id.vote_item_see_number);
                TextView text = (TextView)child.findViewById(R.id.vote_item_see_text);
                theme.setTextColor(number, R.color.biz_topic_vote_submit_digest);
                theme.setTextColor(text, R.color.biz_topic_vote_submit_digest);
                TextView progress = (TextView)child.findViewById(R.id.vote_item_progress);
                TextView pencent = (TextView)child.findViewById(R.id.vote_item_pencent);
                theme.setTextColor(pencent, R.color.biz_topic_vote_datetime);
                int vote = CharsetUtils.toInt(MapUtils.getString((Map)items.get(i), "num"));
                number.setText(vote+context.getResources().getString(R.string.biz_vote_num));
                float prop = CharsetUtils.formatRatio(vote, total);
                text.setText(MapUtils.getString((Map)items.get(i), "name"));
                progress.setWidth((int) (width*prop));
                progress.setHeight(10);
                progress.setBackgroundResource(getBarDrawable(i));
                Animation animation_progress;
                animation_progress = AnimationUtils.loadAnimation(context, R.anim.vote_percent);
                // The +1 appears only on the tapped row, and only while VoteManager does not yet
                // count the map as voted.
                if(position!=-1&&i==position&&(!VoteManager.isVoted(context, detail))){
                	playAddOneAnimation(context, child);
                	
                }
                
                
                
                if(animation){
                	progress.startAnimation(animation_progress);
                }
               
                // Each share is truncated to a whole percent; e.g. ratios 0.336, 0.336 and 0.328
                // give 33, 33 and 32, a sum of 98, so the last row shows 34.
                int prop_percent = (int)(100 * prop);
                int sum = percentage+prop_percent;
                // the last item takes the rounding remainder so the percentages add up to 100
                if(i==items.size()-1){
                    prop_percent+=100-sum;
                }	
                percentage += prop_percent; 
                pencent.setText(prop_percent+"%");
                
            }
            content.addView(t, params);

        }
        
    }
}
