/*
 * Keeps locally stored favorites of three kinds (collect_type 1, 2 and 3 in collect_table) in step
 * with the server. Single changes travel as Bundles built by the create*Bundle methods. They are
 * queued through enqueueSync and later routed by handleOperation to a FavoriteOperation chosen
 * from collect_type. A full sync runs syncAll, which for each type first uploads the local rows as
 * add and remove lists. If that type's pull interval has lapsed, it then replaces the type's rows
 * with the server's list through applyBatch2.
 */
package com.briteria.rsn.biz.pc.favorite;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.briteria.rsn.base.util.LoadTimeStore;
import com.briteria.rsn.base.db.BaseContentProvider;
import com.briteria.rsn.biz.pc.sync.SyncManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectSync {

	/**
	 * Application context taken in the constructor; every upload and pull method gets its
	 * ContentResolver from it, while the static methods use the Context passed in.
	 */
	private Context appContext;

	public CollectSync(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * The two SYNC keys carry the id and op, handleOperation reads "opration" and collect_type 1,
	 * and DocCollectOperation reads docid and create_at to form "docid|create_at".
	 */
	public static Bundle createDocBundle(String op, String id, String time) {
		Bundle bundle = new Bundle();
		bundle.putString("com.briteria.rsn.SYNC_ID", id);
		bundle.putString("com.briteria.rsn.SYNC_OP", op);

		bundle.putString("opration", op);
		bundle.putInt("collect_type", 1);
		bundle.putString("docid", id);
		bundle.putString("create_at", time);

		return bundle;
	}

	/**
	 * collect_type 3; collectId is stored under comment_url, and the field keys match the map keys
	 * uploadComments sends, so a queued change and a row upload describe a post the same way.
	 */
	public static Bundle createCommentBundle(String op, String collectId,
			String title, String coll_summary, String comment_boardid,
			String comment_postid, String time) {
		Bundle bundle = new Bundle();
		bundle.putString("com.briteria.rsn.SYNC_ID", collectId);
		bundle.putString("com.briteria.rsn.SYNC_OP", op);

		bundle.putString("opration", op);
		bundle.putInt("collect_type", 3);

		bundle.putString("comment_url", collectId);
		bundle.putString("title", title);
		bundle.putString("comment_summary", coll_summary);
		bundle.putString("boardid", comment_boardid);
		bundle.putString("postid", comment_postid);
		bundle.putString("create_at", time);
		return bundle;
	}

	/**
	 * collect_type 2; the key names, including picture_channle_id, match those uploadPictures puts
	 * in its maps, so both paths send the same fields.
	 */
	public static Bundle createPictureBundle(String op, String collectId,
			String image_pic_num, String collect_title,
			String collect_image_set, String collect_image_channel, String time) {
		Bundle bundle = new Bundle();
		bundle.putString("com.briteria.rsn.SYNC_ID", collectId);
		bundle.putString("com.briteria.rsn.SYNC_OP", op);

		bundle.putString("opration", op);
		bundle.putInt("collect_type", 2);

		bundle.putString("picture_url", collectId);
		bundle.putString("picture_num", image_pic_num);
		bundle.putString("title", collect_title);
		bundle.putString("picture_set_id", collect_image_set);
		bundle.putString("picture_channle_id", collect_image_channel);
		bundle.putString("create_at", time);
		return bundle;
	}

	public static void enqueueSync(Context context, Bundle bundle) {
		// Only hands the Bundle to the CollectBatchQueue singleton; nothing is uploaded here.
		CollectBatchQueue.getInstance(context).enqueue(bundle);
	}

	public static void handleOperation(Context context, Bundle bundle) {
		// The op string decides the call: "ap" adds, "rm" removes, and any other value does
		// nothing. For example, a bundle from createPictureBundle("rm", ...) reaches
		// PictureCollectSyncer.removeFavorite.
		int type = bundle.getInt("collect_type");
		String operation = bundle.getString("opration");

		FavoriteOperation o = getOperation(type);
		if (ACTION_ADD.equals(operation)) {
			o.addFavorite(context, bundle);
		}else if(ACTION_REMOVE.equals(operation)){
			o.removeFavorite(context, bundle);
		}
	}

	// 1 = news docs, 2 = pictures, 3 = comments
	public static FavoriteOperation getOperation(int type) {
		// Types outside 1 to 3 fall through the switch and leave null. A new handler is built on
		// each call, so handlers keep no state between calls.
		FavoriteOperation operation = null;
		switch (type) {
		case 1:
			operation = new DocCollectOperation();
			break;
		case 2:
			operation = new PictureCollectSyncer();
			break;
		case 3:
			operation = new ServerFavoriteOperation();
			break;
		}
		return operation;
	}

	private static void runFullSync(Context context) {
		new CollectSync(context).syncAll(context, CMD_ALL);
	}

	/**
	 * Runs on the calling thread, docs then pictures then comments, each doing its push before its
	 * pull.
	 */
	public void syncAll(Context context, int cmd) {
		syncDocs(context, cmd);
		syncPictures(context, cmd);
		syncComments(context, cmd);
	}

	static void runSyncFromContext(Context context) {
		runFullSync(context);
	}

	// Command bits: push uploads local changes, pull reloads the list from the server when due.
	static final int CMD_PUSH = 0x2;
	static final int CMD_PULL = 0x1;
	/**
	 * CMD_ALL is CMD_PUSH | CMD_PULL (2 | 1 = 3); a cmd of 1 only pulls and a cmd of 2 only
	 * pushes.
	 */
	static final int CMD_ALL = 3;
	static final String ACTION_ADD = "ap";
	static final String ACTION_REMOVE = "rm";

	/**
	 * Push runs before pull because a pull deletes every local type-1 row before inserting the
	 * server list. Rows not yet sent, including those marked is_delete, must reach the server
	 * first or they are lost.
	 */
	public void syncDocs(Context context, int cmd) {
		if ((cmd & CMD_PUSH) != 0) {
			uploadDocs();
		}
		// isExpired and saveLoadTime share the key "sync_doc_duration", with 5 passed as the
		// limit. The time is saved after pullDocs returns even when the fetch gave null, so the
		// next pull waits out the interval again.
		if ((cmd & CMD_PULL) != 0
				&& LoadTimeStore.isExpired(context, "sync_doc_duration", 5)) {
			pullDocs(context);
			LoadTimeStore.saveLoadTime(context, "sync_doc_duration");
		}
	}

	/**
	 * Same push-then-pull flow as syncDocs for type-2 rows, with its own timestamp key so each
	 * type's pull is timed on its own.
	 */
	public void syncPictures(Context context, int cmd) {
		if ((cmd & CMD_PUSH) != 0) {
			uploadPictures();
		}
		if ((cmd & CMD_PULL) != 0
				&& LoadTimeStore.isExpired(context, "sync_picture_duration", 5)) {
			pullPictures();
			LoadTimeStore.saveLoadTime(context, "sync_picture_duration");
		}
	}

	/**
	 * Same flow for type-3 rows, timed under "sync_comment_duration".
	 */
	public void syncComments(Context context, int cmd) {
		if ((cmd & CMD_PUSH) != 0) {
			uploadComments();
		}
		if ((cmd & CMD_PULL) != 0
				&& LoadTimeStore.isExpired(context, "sync_comment_duration", 5)) {
			pullComments();
			LoadTimeStore.saveLoadTime(context, "sync_comment_duration");
		}
	}

	/**
	 * Sends each type-1 row as "collect_id|create_at"; for example, id abc and time 100 give
	 * "abc|100", and a null column appends the text "null". Rows whose is_delete is exactly "true"
	 * go in the remove list, and all others, null included, go in the add list. Each list is
	 * uploaded with one call, and only when it is non-empty.
	 */
	public void uploadDocs() {
		ContentResolver resolver = appContext.getContentResolver();
		Cursor cursor = resolver.query(BaseContentProvider.getUri("collect_table"),
				null, "collect_type=1", null, null);
		List<String> adds = new ArrayList<String>();
		List<String> dels = new ArrayList<String>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String collect_id = cursor.getString(cursor
						.getColumnIndex("collect_id"));

				String collect_timestamp = cursor
						.getString(cursor
								.getColumnIndex("create_at"));
				String isDelete = cursor.getString(cursor
						.getColumnIndex("is_delete"));
				StringBuilder buffer = new StringBuilder();
				buffer.append(collect_id).append('|')
						.append(collect_timestamp);
				collect_id = buffer.toString();
				if ("true".equals(isDelete)) {
					dels.add(collect_id);
				} else {
					adds.add(collect_id);
				}
			}
			if (adds.size() > 0) {
				SyncManager.uploadUserList(appContext, "ap", "docs", adds);
			}
			if (dels.size() > 0) {
				SyncManager.uploadUserList(appContext, "rm", "docs", dels);
			}
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Builds one map per type-3 row, renaming columns to the comment bundle keys (collect_path to
	 * comment_url, collect_summary to comment_summary and so on). Rows are split on is_delete
	 * equal to "true" as in uploadDocs, and each non-empty list is uploaded to "posts" with the
	 * final flag true.
	 */
	public void uploadComments() {
		ContentResolver resolver = appContext.getContentResolver();
		Cursor cursor = resolver.query(BaseContentProvider.getUri("collect_table"),
				null, "collect_type=3", null, null);
		List<HashMap<String, Object>> adds = new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> dels = new ArrayList<HashMap<String, Object>>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String coll_summary = cursor.getString(cursor
						.getColumnIndex("collect_summary"));
				map.put("comment_summary", coll_summary);
				String title = cursor.getString(cursor
						.getColumnIndex("collect_title"));
				map.put("title", title);
				String comment_path = cursor.getString(cursor
						.getColumnIndex("collect_path"));
				map.put("comment_url", comment_path);
				String board_id = cursor.getString(cursor
						.getColumnIndex("comment_boardid"));
				map.put("boardid", board_id);
				String post_id = cursor.getString(cursor
						.getColumnIndex("comment_postid"));
				map.put("postid", post_id);
				String create_at = cursor
						.getString(cursor
								.getColumnIndex("create_at"));
				map.put("create_at", create_at);
				String is_delete = cursor
						.getString(cursor
								.getColumnIndex("is_delete"));
				if ("true".equals(is_delete)) {
					dels.add(map);
				} else {
					adds.add(map);
				}
			}

			if (adds.size() > 0) {
				SyncManager.uploadMapList(appContext, "ap", "posts", adds, true);
			}
			if (dels.size() > 0) {
				SyncManager.uploadMapList(appContext, "rm", "posts", dels, true);
			}
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Same split for type-2 rows. It maps image_set, image_pic_num, image_channel and collect_path
	 * to the picture bundle keys and uploads to "imgs".
	 */
	public void uploadPictures() {
		ContentResolver resolver = appContext.getContentResolver();
		Cursor cursor = resolver.query(BaseContentProvider.getUri("collect_table"),
				null, "collect_type=2", null, null);
		List<HashMap<String, Object>> adds = new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> dels = new ArrayList<HashMap<String, Object>>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				String coll_set = cursor.getString(cursor
						.getColumnIndex("image_set"));
				map.put("picture_set_id", coll_set);

				String coll_pic_num = cursor.getString(cursor
						.getColumnIndex("image_pic_num"));
				map.put("picture_num", coll_pic_num);

				String coll_image_channel = cursor.getString(cursor
						.getColumnIndex("image_channel"));
				map.put("picture_channle_id", coll_image_channel);

				String title = cursor.getString(cursor
						.getColumnIndex("collect_title"));
				map.put("title", title);

				String collect_path = cursor
						.getString(cursor
								.getColumnIndex("collect_path"));
				map.put("picture_url", collect_path);

				String create_at = cursor
						.getString(cursor
								.getColumnIndex("create_at"));
				map.put("create_at", create_at);

				String is_delete = cursor
						.getString(cursor
								.getColumnIndex("is_delete"));
				if ("true".equals(is_delete)) {
					dels.add(map);
				} else {
					adds.add(map);
				}
			}

			if (adds.size() > 0) {
				SyncManager.uploadMapList(appContext, "ap", "imgs", adds, true);
			}
			if (dels.size() > 0) {
				SyncManager.uploadMapList(appContext, "rm", "imgs", dels, true);
			}

			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Local type-1 rows are deleted only after the fetch returns a list. If that list is empty,
	 * no doc favorites remain locally; if the fetch returns null, local rows are kept.
	 */
	public void pullDocs(Context context) {
		final ContentResolver resolver = appContext
				.getContentResolver();
		List result = SyncManager
				.fetchFavoriteDocs(appContext);
		if (result == null) {
			return;
		}
		// The delete and the insert are separate calls. The delete is committed before applyBatch2
		// runs, and applyBatch2 only prints its exceptions, so a failed batch leaves no type-1
		// rows.
		resolver.delete(BaseContentProvider.getUri("collect_table"),
				"collect_type=1", null);
		// An empty server list leaves the type cleared, with nothing to insert.
		if (result.size() == 0) {
		} else {
			applyBatch2(result, new NewsCollectInserter(this));
		}
	}

	/**
	 * Same replace-on-success rule as pullDocs, applied to type-3 rows fetched with
	 * fetchFavoritePosts and written by CommentCollectInserter.
	 */
	public void pullComments() {
		final ContentResolver resolver = appContext
				.getContentResolver();
		List result = SyncManager
				.fetchFavoritePosts(appContext);
		if (result == null) {
			return;
		}
		resolver.delete(BaseContentProvider.getUri("collect_table"),
				"collect_type=3", null);
		if (result.size() == 0) {
		} else {
			applyBatch2(result, new CommentCollectInserter(this));
		}
	}

	/**
	 * Same rule again for type-2 rows from fetchFavoriteImages, written by
	 * ImageSetCollectInserter.
	 */
	public void pullPictures() {
		final ContentResolver resolver = appContext
				.getContentResolver();
		List result = SyncManager
				.fetchFavoriteImages(appContext);
		if (result == null) {
			return;
		}
		resolver.delete(BaseContentProvider.getUri("collect_table"),
				"collect_type=2", null);
		if (result.size() == 0) {
		} else {
			applyBatch2(result, new ImageSetCollectInserter(this));
		}
	}

	/**
	 * The task turns the fetched list into operations through onSynced, and the batch is applied
	 * to BaseContentProvider.AUTHORITY only if at least one was added. Both checked exceptions are
	 * printed and not thrown, so callers cannot tell a failed batch from a success.
	 */
	private void applyBatch2(List list,
			FavoriteSyncTask task) {
		try {
			final ContentResolver resolver = appContext
					.getContentResolver();
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			task.onSynced(list, operations);
			if (operations.size() > 0) {
				resolver.applyBatch(BaseContentProvider.AUTHORITY, operations);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}
}
