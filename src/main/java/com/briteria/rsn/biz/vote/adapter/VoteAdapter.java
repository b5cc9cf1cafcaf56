/*
 * Pages through vote entries in a slider, one page per map in the item list. getView inflates or
 * reuses a header layout, binds its child views into a ViewHolder, and bindItem either draws
 * numbered choice buttons or hands the page to VoteResultRenderer for a results view. A button tap
 * goes through VoteButtonListener to submitVote, which flags the first entry as voted, refreshes
 * the pages and starts a VoteSubmitTask on a background executor. On success that task runs
 * VoteListTask, which fetches and parses the vote list and puts a fresh adapter on the slider; on
 * failure it resets the flag and refreshes. The item list is shared with VoteSubmitTask, and both
 * write the have_voted and vote_position keys of its first map.
 */
package com.briteria.rsn.biz.vote.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.adapter.RecyclingPagerAdapter;
import com.briteria.rsn.base.config.UrlConfig;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.view.MyImageView;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.rsn.base.view.ViewPagerForSlider;
import com.briteria.rsn.biz.topic.vote.VoteManager;
import com.briteria.rsn.biz.pc.event.AccountEvents;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.http.HttpUtil;
import com.briteria.util.http.NetworkUtil;
import com.briteria.util.sys.SystemInfo;
import com.briteria.util.theme.Theme;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclingPagerAdapter passes a recycled view into getView, so each page's child views travel
 * with it in a ViewHolder kept in the view tag.
 */
public class VoteAdapter extends RecyclingPagerAdapter {

    private final int VIEW_TYPE_SUBMIT = 0;
    private final int VIEW_TYPE_RESULT = 1;
    /**
     * Each element is a Map describing one vote; getCount and getView index into it, and
     * submitVote and VoteSubmitTask change its first map in place.
     */
    private List items = new ArrayList();
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader2 imageLoader;

    /**
     * Keeps the latest submit task so that a new tap can cancel the one before it.
     */
    private VoteSubmitTask voteTask = null;
    private ViewPagerForSlider slider;
    private LinearLayout.LayoutParams itemLayoutParams;
    private Theme theme;

    /**
     * The list is stored by reference, so flags written into its maps show up on the next
     * notifyDataSetChanged; the default list icon's bitmap is handed to ImageLoader2.getInstance.
     */
    public VoteAdapter(List items, Context context, ViewPagerForSlider slider) {
        this.items = items;
        this.context = context;
        imageLoader = ImageLoader2.getInstance(context, ((BitmapDrawable)context.getResources()
                .getDrawable(R.drawable.base_list_default_icon)).getBitmap());
        this.inflater = LayoutInflater.from(this.context);
        this.slider = slider;
        this.itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        theme = Theme.getInstance(context);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * Runs on every bind, even for a recycled view, looking each child up again and reapplying the
     * theme; header and headerView both end up pointing at vote_header.
     */
    private void bindHeaderViews(View data, ViewHolder holder) {
        if (data != null) {
            holder.header = data.findViewById(R.id.vote_header);
            holder.digest = (TextView) data.findViewById(R.id.digest);
            holder.question = (TextView) data.findViewById(R.id.vote_question);
            holder.datetime = (TextView) data.findViewById(R.id.vote_datetime);
            holder.comment = (TextView) data.findViewById(R.id.vote_comment);
            holder.image = (MyImageView) data.findViewById(R.id.img);
            holder.content = (ViewGroup) data.findViewById(R.id.vote_content);
            holder.showOrgArrow = (ImageView) data.findViewById(R.id.show_org);
            holder.dividerLine = (ImageView) data.findViewById(R.id.vote_divier_line);
            holder.headerView = data.findViewById(R.id.vote_header);
            applyHeaderTheme(holder);
        }
    }

    /**
     * Reapplies theme colours and drawables on each bind, so a theme change shows once pages are
     * rebound. Padding comes last because setting a background can replace a view's padding with
     * the drawable's own.
     */
    private void applyHeaderTheme(ViewHolder holder) {

        if (holder != null) {
            theme.setTextColor(holder.digest, R.color.biz_topic_vote_submit_digest);
            theme.setTextColor(holder.question, R.color.biz_topic_vote_header_title);
            theme.setTextColor(holder.datetime, R.color.biz_topic_vote_datetime);
            theme.setTextColor(holder.comment, R.color.biz_topic_vote_datetime);
            theme.setImageResource(holder.showOrgArrow, R.drawable.biz_vote_org_arrow);
            theme.setImageResource(holder.dividerLine, R.drawable.base_list_divider_drawable);
            theme.setBackground(holder.headerView, R.drawable.base_list_selector);

            int d = (int) context.getResources().getDimensionPixelSize(R.dimen.biz_topic_vote_header_padding);

            holder.headerView.setPadding(d, d, d, d);
        }

    }

    /**
     * Fills one page from a vote map: loads the image, truncates the digest, shows the vote total,
     * then picks choice buttons or results from three flags, and finally wires the header to open
     * the linked news page.
     */
    private void bindItem(Map textDelete, ViewHolder holder) {
        String org_digest;
        String question;
        String imgsrc;
        String datetime;
        String comment;
        String docid;
        boolean voted, vote, have_vote;
        // The image is requested only when the map has a URL, so a recycled view whose new entry
        // has none keeps showing whatever image it already had.
        imgsrc = MapUtils.getString(textDelete, "imgsrc");
        if (!TextUtils.isEmpty(imgsrc)) {
            imageLoader.loadImage(imgsrc, holder.image);
        }
        org_digest = MapUtils.getString(textDelete, "digest");

        question = MapUtils.getString(textDelete, "question");
        datetime = MapUtils.getString(textDelete, "date");
        // The total comes from VoteManager over the whole map and is shown followed by the
        // vote-count suffix string.
        comment = VoteManager.getTotalVotes(textDelete) + "";
        // parseVoteList sets voted to "1" only for the first entry, so only that page can ever
        // show buttons.
        if (MapUtils.getString(textDelete, "voted").equals("1"))
            voted = true;
        else
            voted = false;
        // vote is VoteManager's own record for this map, while have_vote is the "1" flag that
        // submitVote sets on a tap before the server answers.
        vote = VoteManager.isVoted(context, textDelete);
        if (MapUtils.getString(textDelete, "have_voted").equals("1"))
            have_vote = true;
        else
            have_vote = false;
        // Digests over 35 characters are cut to 35 plus "...", e.g. a 50-character digest shows as
        // 38 characters; an empty digest is set as it is.
        if (!TextUtils.isEmpty(org_digest)) {
            if (org_digest.length() > 35) {
                org_digest = org_digest.substring(0, 35) + "...";
            }

        }
        holder.digest.setText(org_digest);
        holder.datetime.setText(datetime);
        holder.comment.setText(comment + context.getString(R.string.biz_vote_num));
        holder.question.setText(question);
        // Buttons appear only when the page is open for voting, VoteManager has no record and no
        // submit is pending; any other combination shows results, so a tapped page turns into
        // results on the next refresh.
        if(voted&&!vote&&!have_vote){
            renderVoteItems(holder.content, textDelete, context);
        }
        else{
            VoteResultRenderer.renderResults(holder.content, textDelete, context);
        }
        docid=MapUtils.getString(textDelete,"docid");
        // A new listener is attached on each bind, so a reused view opens the document of the
        // entry it now shows.
        holder.header.setOnClickListener(new NewsOpenListener(docid));

    }

    /**
     * Stored in the view tag by getView so a recycled page carries its looked-up child views with
     * it.
     */
    class ViewHolder {

        public View header, headerView;
        public TextView digest;
        public ViewGroup content;
        public TextView question;
        public TextView datetime;
        public TextView comment;
        public MyImageView image;
        public ImageView showOrgArrow;
        public ImageView dividerLine;
        

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflation happens only when nothing is recycled; the holder goes into the tag for later
        // reuse.
        if (view == null) {
            view = this.inflater.inflate(R.layout.biz_vote_item_detail_header, parent, false);
            holder = new ViewHolder();
            view.setTag(holder);
        }
        else{
            holder = (ViewHolder) view.getTag();
        }
        // / bind childview in tag.
        bindHeaderViews(view, holder);

        Map textDelete = (Map) items.get(position);
        // A null entry leaves a reused view showing its previous content.
        if (textDelete != null) {
            bindItem(textDelete, holder);
        }
        return view;
    }

    /**
     * Replaces the page content with the submit layout, whose direct children are the choice rows.
     * All rows are hidden first and then one row per choice is shown, so surplus rows stay hidden
     * and surplus choices get no row.
     */
    public void renderVoteItems(ViewGroup content, Map detail, Context context) {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);
        List items;
        String voteid;
        // If reading the choices or the vote id throws, nothing is drawn and the old content
        // stays.
        try {
            items = (List) MapUtils.get(detail, "voteitem");
            voteid=MapUtils.getString(detail, "vote_id");
        } catch (Exception e) {

            return;
        }
        if (items != null && items.size() > 0) {
            // have choices.
            Button[] itemsArr = new Button[items.size()];
            content.removeAllViews();
            final ViewGroup t = (ViewGroup) inflater.inflate(R.layout.biz_vote_submit, null);
            int childCount = t.getChildCount();
            for (int i = 0; i < childCount; i++) {
                t.getChildAt(i).setVisibility(View.GONE);
            }
            // For example, 5 choices in a layout with 4 rows give 4 buttons.
            int count = Math.min(items.size(), childCount);
            for (int i = 0; i < count; i++) {
                Map item = (Map) items.get(i);
                final View child = t.getChildAt(i);
                child.setVisibility(View.VISIBLE);
                itemsArr[i] = (Button) child.findViewById(R.id.vote_item_button);
                theme.setBackground((View) itemsArr[i], R.drawable.biz_topic_vote_item_selector);
                theme.setTextColor(itemsArr[i], R.color.biz_topic_vote_submit_digest);
                // Raw pixel padding, set after the themed background so the drawable cannot
                // replace it.
                itemsArr[i].setPadding(15, 15, 15, 15);
                itemsArr[i].setOnClickListener(new VoteButtonListener(itemsArr, items,voteid,context,content));
                // Choices are numbered from 1, so the third reads "3.  name" with two spaces after
                // the dot.
                String num=(i+1)+". ";
                String name=CharsetUtils.toStringOrEmpty(item.get("name"));
                itemsArr[i].setText(num+ " "+name);
            }
            content.addView(t, params);

        }

    }

    /**
     * Shows an error toast for index -1 and a network toast when offline. Otherwise it cancels any
     * running submit, starts a new one, flags the first list entry, refreshes the pages and
     * reports the "score_vote_key" account event.
     */
    private void submitVote(final int itemPosition, final Map item,String voteid,final Context context,final ViewGroup content) {
        String voteID = voteid;
        if (itemPosition == -1) {
            MyToast.getToast(context, context.getString(R.string.biz_vote_submit_error), Toast.LENGTH_SHORT).show();
        } else {

            if (!NetworkUtil.isNetworkAvailable(this.context)) {
                MyToast.getToast(context, context.getString(R.string.net_err), Toast.LENGTH_SHORT).show();
            } else {
            	String id = MapUtils.getString(item, "id");

                // Cancelling with interrupt means only the latest tap's task delivers a result,
                // since a cancelled AsyncTask gets onCancelled instead of onPostExecute.
                if (voteTask != null) {
                    voteTask.cancel(true);
                    voteTask = null;
                }

                voteTask = new VoteSubmitTask(voteID, id,context,this.items,this,this.slider);
                
                // A fresh cached thread pool runs the task, so it does not queue behind other
                // AsyncTasks on the default serial executor.
                voteTask.executeOnExecutor(Executors.newCachedThreadPool());
                if (items != null) {
                    // Entry 0 is the only one parseVoteList opens for voting, so the flags go
                    // there: have_voted makes bindItem show results, and vote_position makes
                    // VoteResultRenderer animate the bars and show +1 on the chosen row.
                    Map detail = (Map) items.get(0);
                    if (detail != null) {
                        detail.put("have_voted", "1");
                        detail.put("vote_position", itemPosition);
                    }
                }
                // The refresh comes before the server answers, so the page switches to results at
                // once; VoteSubmitTask puts have_voted back to "0" if the submit fails.
                notifyDataSetChanged();
                AccountEvents.report(context, "score_vote_key");
            }
        }

    }

    // / listener for submit.
    class VoteButtonListener implements View.OnClickListener {
        /**
         * The same array instance the other buttons' listeners hold; onClick finds the tapped
         * button's index by identity within it.
         */
        private Button[] itemsArr;
        private List items;
        private Context context;
        private ViewGroup content;
        private String voteId;
        VoteButtonListener(Button[] itemsArr, List items, String voteId, Context context, ViewGroup content) {
            this.itemsArr = itemsArr;
            this.items = items;
            this.voteId = voteId;
            this.context = context;
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            int itemPosition = -1;
            for (int i = 0; i < itemsArr.length; i++) {
                if (v == itemsArr[i]) {
                    itemPosition = i;
                }
            }

            submitVote(itemPosition, (Map) items.get(itemPosition),voteId,context,content);

        }

    }

    // / loads the vote list and puts a new adapter on the slider.
    class VoteListTask extends AsyncTask {
        private Context context;
        private VoteAdapter adapter;
        private ViewPagerForSlider slider;

        /**
         * The adapter passed in is replaced in notifyData; the task never changes the old
         * adapter's list.
         */
        VoteListTask(Context context, VoteAdapter adapter, ViewPagerForSlider slider) {

            this.adapter = adapter;
            this.context = context;
            this.slider = slider;

        }

        /**
         * Puts a new adapter built from the parsed list on the slider. The new adapter is given a
         * reference to that slider.
         */
        protected void notifyData(List o) {
            Log.e("---------gentxin--------", o.toString());
            // The old adapter and its flags are dropped, and the new pages come only from the
            // freshly parsed list.
            adapter = new VoteAdapter(o, context, slider);
            slider.setAdapter((VoteAdapter)adapter);
            
        }
        @Override
        protected Object doInBackground(Object[] arg0) {

            // Both fetch and parse run on the worker thread, so onPostExecute only swaps adapters
            // on the UI thread.
            String url = UrlConfig.getVoteListUrl(context);
            String resp = HttpUtil.get(context, url);
            return parseVoteList(resp, context);

        }

        @Override
        protected void onPostExecute(Object obj) {

            // An empty list, from an empty response or bad JSON, still replaces the adapter and
            // leaves the slider with no pages.
            notifyData((List) obj);

        }

        /**
         * Compares against the single id stored under "isvoted" in the default shared preferences,
         * so only one remembered vote is recognised; an empty id never counts as voted.
         */
        boolean isAlreadyVoted(Context context, String voteId) {
        	if (TextUtils.isEmpty(voteId)){
        		return false;
        	}
        	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String voteId_sp= sp.getString("isvoted","");
        	if(voteId.equals(voteId_sp)){
        		return true;
        		
        	}
        	else
        		return false;
        }

        /**
         * Expects a JSON array of vote objects and builds one map per object, with its choices as
         * a list of id/num/name maps. On a JSONException the entries parsed so far are returned; a
         * null or empty response gives an empty list.
         */
        List parseVoteList(String resp, Context context) {
            List arrayList = new ArrayList();
            if (resp != null && !resp.equals("")) {
                try {
                    JSONArray votes = new JSONArray(resp);
                    JSONObject obj;
                    String docid;

                    if (votes != null) {

                        int length = votes.length();
                        for (int i = 0; i < length; i++) {
                            obj = votes.getJSONObject(i);
                            JSONArray voteidlist = obj.getJSONArray("voteidlist");//里面的投票id数组
                            JSONArray jsonarray = obj.getJSONArray("voteitem");//里面的投票条目数组
                            Map textDelete = new HashMap();
                            List voteitemList = new ArrayList();

                            for (int j = 0; j < jsonarray.length(); j++) {//投票条目

                            	JSONObject voteitem_obj = jsonarray.getJSONObject(j);
                                Map t = new HashMap();
                                
                                t.put("id", voteitem_obj.getString("id"));
                                t.put("num", voteitem_obj.getString("num"));
                                
                                String nameStr = voteitem_obj.getString("name");
                                // Names longer than 18 characters become their first 16 plus "..",
                                // e.g. a 20-character name shows as 18; names of exactly 18 stay
                                // whole.
                                if (nameStr.length() > 18) {
                                    nameStr = nameStr.substring(0, 16) + "..";
                                }
                                
                                t.put("name", nameStr);
                                voteitemList.add(t);
                            }

                            textDelete.put("voteitem", voteitemList);
                            // Object i takes its vote id from position i of its own voteidlist, so
                            // that list needs at least i+1 ids or getString throws and parsing
                            // stops there.
                            textDelete.put("vote_id", voteidlist.getString(i));
                            textDelete.put("url", obj.getString("url"));

                            // The image path in the feed is appended to the server base URL from
                            // SystemInfo.
                            textDelete.put("imgsrc", SystemInfo.getServerUrl(context) + obj.getString("imgsrc"));

                            textDelete.put("digest", obj.getString("digest"));
                            textDelete.put("question", obj.getString("question"));
                            textDelete.put("date", obj.getString("date"));
                            docid = "";
                            if(obj.getString("docid")!=null){
                           	 	docid = obj.getString("docid");
                           	 	}
                            textDelete.put("docid", docid);
                            // Only the first object is opened for voting, and it gets
                            // voted_already only if its id matches the stored one; every later
                            // object is marked "0" and voted_already, so bindItem shows results
                            // for them.
                            if (i == 0) {
                                if (isAlreadyVoted(context, voteidlist.getString(i))) {
                                    textDelete.put("voted_already", "voted_already");
                                }
                                textDelete.put("voted", "1");
                            }
                            else {
                                textDelete.put("voted_already", "voted_already");
                                textDelete.put("voted", "0");
                            }
                            textDelete.put("map_position", i);
                            arrayList.add(textDelete);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("arraylist", arrayList.toString());
            }

            return arrayList;

        }

    }

    /**
     * Sleeps five seconds on a worker thread and then shows the vote success toast on the UI
     * thread; an interrupt only cuts the wait short.
     */
    class VoteDelayTask extends AsyncTask {
        private String itemId;
        private String voteId;
        private Context appContext;
        private WeakReference adapterRef;
        private List items;
        private VoteAdapter adapter;
        private ViewPagerForSlider slider;

        VoteDelayTask(String voteId, String itemId,Context context,List items,VoteAdapter adapter,ViewPagerForSlider slider) {
            this.appContext = context.getApplicationContext();
            this.voteId = voteId;
            this.itemId = itemId;
            this.items = items;
            this.adapter = adapter;
            this.slider = slider;
            this.adapterRef = new WeakReference(adapter);
        }



        @Override
        protected Object doInBackground(Object[] arg0) {
            
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.e("-----doInBackground-----","doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            
            
            Log.e("-----onPostExecute-----","onPostExecute");
            
            MyToast.getToast(appContext, appContext.getResources().getString(R.string.biz_vote_sucess), Toast.LENGTH_SHORT).show();   
            
        }

    }

    /**
     * Sends one vote off the UI thread, then on the UI thread either reloads the vote list into a
     * new adapter or reverts the have_voted flag.
     */
    class VoteSubmitTask extends AsyncTask {

        private String itemId;
        private String voteId;
        private Context appContext;
        private WeakReference adapterRef;
        private List items;
        private VoteAdapter adapter;
        private ViewPagerForSlider slider;

        VoteSubmitTask(String voteId, String itemId,Context context,List items,VoteAdapter adapter,ViewPagerForSlider slider) {
            // The application context serves the toasts and the reload, so the task does not hold
            // an Activity context after the page goes away.
            this.appContext = context.getApplicationContext();
            this.voteId = voteId;
            this.itemId = itemId;
            this.items = items;
            this.adapter = adapter;
            this.slider = slider;
            // The weak reference is read only on failure to refresh; the strong adapter field is
            // what VoteListTask receives on success.
            this.adapterRef = new WeakReference(adapter);
        }

        protected Boolean doVote(Object[] arg0) {
            return VoteManager.submitVote(appContext, voteId, itemId);
        }

        protected void onVoteResult(Boolean result) {


            // Resetting have_voted to "0" lets bindItem show the buttons again after the refresh,
            // so the user can retry.
            if (!result) {//投票失败
                MyToast.getToast(appContext, appContext.getResources().getString(R.string.biz_vote_failed), Toast.LENGTH_SHORT).show();   
                if (items != null &&!items.isEmpty()) {
                    Map detail = (Map) items.get(0);
                    if (detail != null) {
                        detail.put("have_voted", "0");
                        
                        
                        VoteAdapter vote_adapter = adapterRef == null ? null : (VoteAdapter) adapterRef.get();
                        if (vote_adapter != null) {
                            vote_adapter.notifyDataSetChanged();
                        }
                        
                    }
                }               
            }
            else{
                // On success the list is fetched again rather than changed locally, so the counts
                // shown come from the server.
                VoteListTask mVoteListTask = new VoteListTask(appContext,adapter,slider);
                mVoteListTask.executeOnExecutor(Executors.newCachedThreadPool());
                MyToast.getToast(appContext, appContext.getResources().getString(R.string.biz_vote_sucess), Toast.LENGTH_SHORT).show();
               
            }

            // Runs for both outcomes: setting vote_position back to -1 stops the bar and +1
            // animations on later binds of this map.
            if (items != null &&!items.isEmpty()) {
                Map detail = (Map) items.get(0);
                if (detail != null) {
                    detail.put("vote_position", -1);
                    
                }
            }

        }

        @Override
        protected Object doInBackground(Object... params) {
            boolean flag = doVote(params);
            Log.e("------flag---doInBackground------",flag+"");
            return flag;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.e("-----onPostExecute-----","onPostExecute");
            this.onVoteResult((Boolean) result);
        }

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added because the adapter's context need not be an Activity, and
     * starting an activity from a non-Activity context requires it.
     */
    class NewsOpenListener implements View.OnClickListener {

        String docId;

        NewsOpenListener(String docId) {
            this.docId = docId;

        }

        @Override
        public void onClick(View v) {
        	
        	Log.e("-----------onclick---------","onclick");
            Intent newsIntent = com.briteria.rsn.biz.news.detailpage.NewsPageActivity.createNewsIntent(context, docId, null, null,
                    null, null, "");
            newsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newsIntent);

        }

    }

}
