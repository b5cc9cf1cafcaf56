/*
 * Binds a list of comment threads to rows, where each thread is a Map of floors keyed "1".."n"
 * plus optional "NON" and "expanding" keys. getView draws the last floor as the row header. It
 * then hands the whole map to a FloorsView that is given this adapter as its ItemPagerAdapter, and
 * getCount, instantiateItem and updateItem draw the earlier floors into its slots. When a thread
 * reports hidden floors, one slot becomes a tappable bar. onClick passes the bar's tagged map to
 * expandHiddenFloors, which flags it and starts ExpandFloorTask. mergeExpandedFloors later
 * rewrites that same map in place and refreshes, so the row and its FloorsView always read shared,
 * mutated state.
 */
package com.briteria.rsn.biz.comment;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.briteria.rsn.R;
import com.briteria.rsn.base.util.image.ImageLoader2;
import com.briteria.rsn.base.view.FloorFrameRecycler;
import com.briteria.rsn.base.view.FloorsView;
import com.briteria.rsn.base.view.ItemPagerAdapter;
import com.briteria.rsn.base.view.MyToast;
import com.briteria.util.charset.CharsetUtils;
import com.briteria.util.data.MapUtils;
import com.briteria.util.data.ResultUtils;
import com.briteria.util.theme.Theme;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends SimpleAdapter implements View.OnClickListener, ItemPagerAdapter {
	
	/**
	 * Zero means "leave the view's text size alone"; the constructor sets 17, so every bind
	 * applies it.
	 */
	private float floorTextSize = 0;
	private int itemLayout = R.layout.biz_tie_comment_list_item;
	/**
	 * Compared with a floor's "u" value; matching floors get highlightColor for their content.
	 */
	private String highlightUser;
	/**
	 * One recycler is shared by every FloorsView this adapter creates in getView.
	 */
	private FloorFrameRecycler recycler;
	private int normalColor;
	private int highlightColor;
	private Context context;
	/**
	 * When true, getView also fills the optional last_floor_orig and orig_divider views.
	 */
	private boolean myMode;
	private ImageLoader2 avatarLoader;
	private Theme theme;

	LayoutInflater inflater;

	public CommentAdapter(Context context, List items){
		this(context, items, new FloorFrameRecycler());
	}

	public CommentAdapter(Context context, List items, FloorFrameRecycler recycler){
		// Resource 0 and empty from/to arrays are enough because getView is overridden;
		// SimpleAdapter only supplies item storage, getItem and notifyDataSetChanged.
		super(context, items, 0, new String[0], new int[0]);

		theme = Theme.getInstance(context);
		this.context = context;
		Resources res = context.getResources();

		inflater = LayoutInflater.from(context);
		this.recycler = recycler;

		avatarLoader = ImageLoader2.getInstance(this.context, R.drawable.biz_tie_user_avater_default);
		avatarLoader.setRounded(true);
		// Avatars are loaded rounded and decoded to a square of this dimension.
		int size = (int) res.getDimension(R.dimen.biz_tie_user_avater_size);
		avatarLoader.setImageSize(size, size);

		normalColor = res.getColor(R.color.biz_tie_comment_floor_content);
		highlightColor = res.getColor(R.color.biz_tie_comment_floor_my_content);
		floorTextSize = 17;
	}

	public Context getContext(){
		return this.context;
	}

	@Override
	public int getCount(Object data) {
		Map floors = (Map) data;
		if(floors == null || floors.size() == 0){
			return 0;
		}else{
			int size = floors.size();
			if(floors.containsKey("expanding")){
				size--;
			}
			size = getFloorStatus(floors) >= 0 ? size - 1 : size - 1;
			return size;
		}
	}

	@Override
	public View instantiateItem(Object data, ViewGroup container) {
		View itemView = inflater.inflate(R.layout.biz_tie_comment_floor_normal, container, false);
		// The listener is attached once per inflated view; updateItem changes only the bar's tag
		// and visibility on each bind.
		itemView.findViewById(R.id.hide_floor_content).setOnClickListener(this);
		return itemView;
	}

	@Override
	public void updateItem(ViewGroup container, int position, Object data, int totalItemCount) {
		Map floors = (Map) data;
		Map floor = (Map) MapUtils.get(floors, String.valueOf(position + 1));
		int count = CommentApi.getFloorCount((Map) data);
		// getFloorCount returns -1 for an empty map and 1 for a single floor; in both cases no
		// sub-floor is drawn.
		if(count <= 1){
			container.findViewById(R.id.hide_floor_content).setVisibility(View.GONE);
			container.findViewById(R.id.show_floor_content).setVisibility(View.GONE);
		}else{
			// A floor whose body equals this placeholder text shows neither the bar nor content.
			if("暂未回复".equals(MapUtils.getString(floor, "b"))){
				container.findViewById(R.id.hide_floor_content).setVisibility(View.GONE);
				container.findViewById(R.id.show_floor_content).setVisibility(View.GONE);
				return;
			}
			
			View hideFloor = container.findViewById(R.id.hide_floor_content);
			// getFloorStatus yields 2 or -1, so when hidden floors exist the third slot always
			// becomes the collapsed bar.
			int pos = getFloorStatus((Map) data);
			if(pos >= 0){
				if(position == pos){
					container.findViewById(R.id.show_floor_content).setVisibility(View.GONE);
					hideFloor.setVisibility(View.VISIBLE);
					// The thread map rides on the bar so onClick can hand it to expandHiddenFloors
					// without a position lookup.
					hideFloor.setTag(data);
					TextView hide = (TextView) hideFloor.findViewById(R.id.hide_text);
					View loading = hideFloor.findViewById(R.id.hide_pb);
					// While a fetch is running, the spinner replaces the arrow and the text
					// changes, so a repeated tap shows progress.
					if(isExpanding((Map) data)){
						loading.setVisibility(View.VISIBLE);
						hide.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						hide.setText(R.string.biz_tie_showing_hidden_comment);
					}else{
						loading.setVisibility(View.GONE);
						theme.setTextDrawables(hide, R.drawable.biz_tie_comment_expand_arrow, 0, 0, 0);
						hide.setText(R.string.biz_tie_show_hidden_comment);
					}
					if(floorTextSize != 0){
						hide.setTextSize(floorTextSize);
					}
					theme.setTextColor(hide, R.color.biz_tie_hidden_comment);
					// A null container tag marks the slot as not being a floor; floor slots get
					// their number below.
					container.setTag(null);
					return;
				}else if(position > pos){
					// floors after the collapsed block are shown with their real numbers
					position += count - 5;
					// Worked example: count 10, slot 3 gives position 3 + 5 = 8, and floor "9" is
					// shown.
					floor = (Map) MapUtils.get(floors, String.valueOf(position + 1));
				}
			}

			// Clearing the tag stops a reused container from expanding a stale map when tapped.
			hideFloor.setTag(null);
			hideFloor.setVisibility(View.GONE);
			container.findViewById(R.id.show_floor_content).setVisibility(View.VISIBLE);

			TextView username = (TextView) container.findViewById(R.id.floor_username);
			TextView floorNumber = (TextView) container.findViewById(R.id.floor_num);
			TextView content = (TextView) container.findViewById(R.id.floor_content);
			if(!TextUtils.isEmpty(highlightUser) && highlightUser.equals(MapUtils.getString(floor, "u"))){
				content.setTextColor(highlightColor);
			}else{
				content.setTextColor(normalColor);
			}
			username.setText(MapUtils.getString(floor, "f"));
			floorNumber.setText(String.valueOf(position + 1));
			content.setText("\t\t\t\t" + MapUtils.getString(floor, "b"));
			if(floorTextSize != 0){
				content.setTextSize(floorTextSize);
			}

			// The 1-based floor number stored here is what findTouchedFloor reads back from child
			// tags.
			container.setTag(position + 1);
			theme.setTextColor(username, R.color.biz_tie_comment_username);
			theme.setTextColor(content, R.color.biz_tie_comment_floor_content);
		}
	}

	/**
	 * Reads "NON"; an empty or unparseable value gives -1, and any parsed value other than -1
	 * becomes 2. For example, "12" gives 2, while a missing key or "-1" gives -1.
	 */
	int getFloorStatus(Map floors){
		String tmp = MapUtils.getString(floors, "NON");
		int status = -1;
		if(!TextUtils.isEmpty(tmp)){
			try {
				status = Integer.valueOf(tmp);
			} catch (Exception e) {
			}
		}
		return status == -1? -1 : 2;
	}

	public void setItemLayout(int layout){
		this.itemLayout = layout;
	}

	public void setHighlightUser(String user){
		this.highlightUser = user;
	}

	/**
	 * getView reads myMode, so rows are redrawn at once.
	 */
	public void setMyMode(boolean myMode){
		this.myMode = myMode;
		notifyDataSetChanged();
	}
	
	/**
	 * position is a y coordinate inside itemView. Within the sub-floors it is made relative to
	 * their top, and the first child whose bottom lies below it supplies its Integer tag (a floor
	 * number from updateItem). The collapsed bar has a null tag and yields -1. Below the
	 * sub-floors, or with no children, the last floor number is returned. Without a FloorsView the
	 * result is -1.
	 */
	public static int findTouchedFloor(Map data, View itemView, int position){
		int floor = -1;
		FloorsView subFloors = (FloorsView) itemView.findViewById(R.id.sub_floors);
		if(subFloors != null){
			int count = subFloors.getChildCount();
			if(count != 0 && position <= subFloors.getBottom()){
				position -= subFloors.getTop();
				for(int i = 0; i < count; i++){
					View child = subFloors.getChildAt(i);
					if(position < child.getBottom()){
						Object id = child.getTag();
						if(id != null && id instanceof Integer){
							floor = (Integer) id;
						}
						break;
					}
				}
			}else{
				floor = CommentApi.getFloorCount(data);
			}
		}
		return floor;
	}

	void expandHiddenFloors(Map floors){
		if(floors == null){
			return;
		}

		// Each guard leaves the map unflagged, so a later tap can retry; a second tap while a
		// fetch is pending does nothing.
		if(isExpanding(floors)){
			return;
		}

		int count = CommentApi.getFloorCount(floors);
		if(count < 1){
			return;
		}

		// bi and pi are read from the last floor because loadFloors stores them only there.
		Map floor = (Map) MapUtils.get(floors, String.valueOf(count));
		String pi = MapUtils.getString(floor, "pi");
		if(TextUtils.isEmpty(pi)){
			return;
		}

		String bi = MapUtils.getString(floor, "bi");
		if(TextUtils.isEmpty(bi)){
			return;
		}

		// The flag is set before starting the task and redrawing, so the bar switches to its
		// loading look immediately.
		floors.put("expanding", true);
		new ExpandFloorTask(context, this, floors, bi, pi).execute();
		notifyDataSetChanged();
	}

	/**
	 * True only when "expanding" holds a Boolean true; a missing key or other types give false.
	 */
	boolean isExpanding(Map floors){
		boolean tmp = false;
		Object obj = MapUtils.get(floors, "expanding");
		if(obj != null && obj instanceof Boolean){
			tmp = (Boolean) obj;
		}
		return tmp;
	}

	/**
	 * Called on the UI thread from onPostExecute, and only acts while the map is still flagged. r
	 * is a ResultUtils wrapper whose data is the floor map.
	 */
	void mergeExpandedFloors(Map original, Map r){
		if(r == null || original == null){
			return;
		}
		if(isExpanding(original)){
			Map remote = (Map) ResultUtils.getData(r);
			if(remote == null || remote.size() <= 0){
				// On failure only the flag is removed, so the old floors stay and the bar returns
				// to its tap state.
				original.remove("expanding");
				MyToast.getToast(getContext(), R.string.biz_tie_fail_show_hidden_comment, Toast.LENGTH_SHORT).show();
			}else{
				// keep a locally added last floor that the server does not know yet
				int count = CommentApi.getFloorCount(original);
				Map lastFloor = null;
				if(count > 0){
					// The kept floor must carry a fake_timestamp; it is reinserted under its old
					// number after the server floors.
					lastFloor = (Map) MapUtils.get(original, String.valueOf(count));
					if(lastFloor == null || !CommentApi.hasFakeTimestamp(lastFloor)){
						lastFloor = null;
					}
				}
				// clear() also drops the "expanding" flag along with the old floors.
				original.clear();
				original.putAll(remote);
				if(lastFloor != null){
					original.put(String.valueOf(count), lastFloor);
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(itemLayout, null);
			FloorsView subFloors = (FloorsView) convertView.findViewById(R.id.sub_floors);
			subFloors.setItemAdapter(this);
			subFloors.setRecycler(recycler);
		}

		Map item = (Map) getItem(position);
		Map floors;
		if(item == null){
			// A null item becomes an empty map, for which getFloorCount returns -1 and nothing is
			// bound.
			floors = new HashMap();
		}else{
			floors = item;
		}

		int count = CommentApi.getFloorCount(floors);
		if(count >= 0){
			// The header shows the floor keyed by the count; for example, "NON" of "7" selects
			// floor "7".
			Map lastFloor = (Map) MapUtils.get(floors, String.valueOf(count));
			TextView username = (TextView) convertView.findViewById(R.id.last_floor_username);
			TextView date = (TextView) convertView.findViewById(R.id.last_floor_date);
			TextView content = (TextView) convertView.findViewById(R.id.last_floor_content);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.last_floor_avater);
			FloorsView subFloors = (FloorsView) convertView.findViewById(R.id.sub_floors);

			avatarLoader.loadImage(MapUtils.getString(lastFloor, "timg"), avatar);
			username.setText(MapUtils.getString(lastFloor, "f"));
			date.setText(CharsetUtils.getRefrashTimeStr(MapUtils.getString(lastFloor, "t")));
			content.setText(MapUtils.getString(lastFloor, "b"));
			if(floorTextSize != 0){
				content.setTextSize(floorTextSize);
			}

			if(myMode){
				TextView orig = (TextView) convertView.findViewById(R.id.last_floor_orig);
				if(orig != null){
					theme.setTextColor(orig, R.color.biz_tie_mycomment_orig);
					orig.setText(MapUtils.getString(lastFloor, "s"));
					orig.setVisibility(View.VISIBLE);
					String pi = MapUtils.getString(lastFloor, "pi");
					// The pi prefix chooses which drawable marks the original post.
					if(!TextUtils.isEmpty(pi) && pi.startsWith("PHOT")){
						theme.setTextDrawables(orig, R.drawable.biz_tie_top_orig_pic, 0, 0, 0);
					}else{
						theme.setTextDrawables(orig, R.drawable.biz_tie_top_orig, 0, 0, 0);
					}
				}
				View origDivider = convertView.findViewById(R.id.orig_divider);
				if(origDivider != null){
					theme.setBackground(origDivider, R.drawable.biz_micro_detail_devider);
				}
			}

			// The thread's sub-floors are hidden when floor "1" holds the placeholder body.
			if(!"暂未回复".equals(MapUtils.getString((Map) MapUtils.get(floors, String.valueOf(1)), "b"))){
				subFloors.setData(floors);
				subFloors.setFloorBackground(theme.getDrawable(context, R.drawable.biz_tie_comment_floor_bg));
			}else{
				subFloors.setVisibility(View.GONE);
			}

			theme.setTextColor(username, R.color.biz_tie_comment_username);
			theme.setTextColor(content, R.color.biz_tie_comment_last_floor_content);
			theme.setTextColor(date, R.color.biz_tie_comment_date);
			ImageView divider = (ImageView) convertView.findViewById(R.id.divider);
			theme.setImageResource(divider, R.drawable.base_list_divider_drawable);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the collapsed bar is handled; its tag is the thread map set in updateItem.
		case R.id.hide_floor_content:
			expandHiddenFloors((Map) v.getTag());
			break;
		}
	}

	/**
	 * Fetches a thread's floors off the UI thread and merges them on it. The adapter and the map
	 * are held weakly, so if either is collected the result is dropped.
	 */
	class ExpandFloorTask extends AsyncTask {

		private final Context appContext;
		private final String boardId;
		private final String postId;
		private WeakReference adapterRef;
		private WeakReference floorMapRef;

		ExpandFloorTask(Context context, CommentAdapter adapter, Map floorMap, String boardId, String postId){
			// The application context lets the background fetch avoid holding the caller's
			// context.
			this.appContext = context.getApplicationContext();
			this.adapterRef = new WeakReference(adapter);

			this.boardId = boardId;
			this.postId = postId;
			this.floorMapRef = new WeakReference(floorMap);
		}

		protected Map loadFloor(Object[] args){
			return CommentApi.loadFloors(appContext, boardId, postId);
		}

		protected void applyResult(Map r){
			CommentAdapter adapter = (CommentAdapter)this.adapterRef.get();
			Map floorMap = (Map)this.floorMapRef.get();
			if (adapter != null && floorMap != null) {
				adapter.mergeExpandedFloors(floorMap, r);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.loadFloor(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyResult((Map) result);
		}
	}
}
