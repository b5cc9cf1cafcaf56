/*
 * Maps a channel code to a tab set of two parallel arrays: mItems holds display titles and
 * mItemNames holds column ids, both chosen once in the constructor. For one tab index,
 * getFragmentMega and getFragment each build a Bundle with columnId, columnChannel and columnName.
 * Both pick SpecilaNewsListFragment when the column id is "0" and NewsListFragment otherwise. For
 * a null, empty or unrecognised channel both arrays stay null.
 */
package com.briteria.rsn.biz.news;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.briteria.rsn.biz.news.list.NewsListFragment;
import com.briteria.rsn.biz.newscache.SpecilaNewsListFragment;
import com.briteria.util.fragment.FragmentMega;

/**
 * 新闻内容列表显示管理，根据频道号创建不同的频道列表
 */
public class NewPageFactory
{
	/**
	 * Tab titles, in the same order and of the same length as mItemNames, so index i of one
	 * matches index i of the other.
	 */
	public String[] mItems = null;
	/**
	 * Column ids per tab. For channel "10100" the first and last entries are "0" and "1" rather
	 * than five-digit ids, and "0" selects the special list fragment.
	 */
	public String[] mItemNames = null;

	/**
	 * One row of titles per channel. The constructor picks a row by code; for example "10300"
	 * takes row 2 and "11000" takes row 10.
	 */
	private String[][] mItemTitle = 
	{
			{ "新闻聚焦", "本市新闻", "区县新闻", "国内新闻" }, // 10100
			{ "干部管理", "青年干部", "干部监督", "干部教育", "人才工作" },// 10200
			{ "组织建设", "党员管理", "党员教育" }, // 10300
			{ "管理制度", "工作动态", "益组信息", "部务公开", "经验交流" }, // 10400
			{ "领导言论", "调研动态", "组工调研", "理论探讨", "工作交流", "领导科学学会" },// 10500
			{ "通知公告", "任前公示" }, // 10600
			{ "益阳人物"}, // 10700
			{ "政策法规", "特色建设", "致富路" }, // 10800
			{ "部委政策", "行业标准", "市场分析", "致富案例", "展会信息", "节庆活动", "咨询问答（已回答）" }, // 10999
			{ "中共手机报" },
			{ "益阳动态","部门动态","区县动态","中央精神","省委精神","政策文件","学习与整改" }//11000

	};
	private String mChannel;
	private Context mContext;

	public NewPageFactory(Context mContext, String channel)
	{
		this.mContext = mContext;
		mChannel = channel;

		// A null or empty channel returns here and leaves mItems and mItemNames null.
		if (mChannel == null || mChannel.equals("") )
			return;
		
		if (channel.equals("10100")) // 新闻聚焦 本市新闻 区县新闻 国内新闻
		{
			mItems = mItemTitle[0];
			mItemNames = new String[]
			{ "0", "10110", "10120", "1" };
		}
		else if (channel.equals("10200")) // 干部管理
		{
			mItems = mItemTitle[1];
			mItemNames = new String[]
			{ "10210", "10220", "10230", "10240", "10250" };
		}
		else if (channel.equals("10300")) // 组织建设
		{
			mItems = mItemTitle[2];
			mItemNames = new String[]
			{ "10310", "10320", "10330" };
		}
		else if (channel.equals("10400"))
		{
			mItems = mItemTitle[3];
			mItemNames = new String[]
			{ "10410", "10420", "10430", "10440", "10450" };
		}
		else if (channel.equals("10500"))
		{
			mItems = mItemTitle[4];
			mItemNames = new String[]
			{ "10510", "10520", "10530", "10540", "10550", "10560" };
		}
		else if (channel.equals("10600"))
		{
			mItems = mItemTitle[5];
			mItemNames = new String[]
			{ "10610", "10620" };
		}
		else if (channel.equals("10700"))
		{
			mItems = mItemTitle[6];
			mItemNames = new String[]
			{ "10720" };
		}
		else if (channel.equals("10800"))
		{
			mItems = mItemTitle[7];
			mItemNames = new String[]
			{ "10810", "10820", "10840" };
		}
		else if (channel.equals("10999"))
		{
			mItems = mItemTitle[8];
			mItemNames = new String[]
			{ "10900", "10910", "10920", "10930", "10940", "10950", "10960" };
		}
		else if (channel.equals("11000"))
		{
			// "11000" skips row 9 and uses row 10, whose seven titles line up with the seven ids
			// below.
			mItems = mItemTitle[10];
			mItemNames = new String[]
			{ "737701", "737702", "737703", "737704", "737705","737706","737707" };
		}
		else if (channel.equals(""))
		{
		}
	}

	public String getItemName(int index)
	{
		// This does no bounds check of its own; both fragment builders check the index against
		// mItems.length before calling it.
		return mItemNames[index];
	}

	/**
	 * @Title: getFragmentMega
	 * @Description: 创建栏目的FragmentMega
	 * @param index
	 * @return 栏目的FragmentMega，下标越界时为null
	 */
	public FragmentMega getFragmentMega(int index)
	{
		FragmentMega fragment = null;

		// An index outside the tab range gives null. For example, index 4 on channel "10100" fails
		// because that channel has only four tabs.
		if (index >= 0 && index < mItems.length)
		{
			String itemName = getItemName(index);

			Bundle b = new Bundle();
			b.putString("columnId", itemName);
			b.putString("columnChannel", mChannel);
			b.putString("columnName", mItems[index]);

			// Only column id "0", the first tab of channel "10100", gets SpecilaNewsListFragment.
			if (itemName.equals("0"))
			{
				fragment = new FragmentMega(itemName, SpecilaNewsListFragment.class, b);
			}
			else
			{
				fragment = new FragmentMega(itemName, NewsListFragment.class, b);
			}
		}

		return fragment;
	}
	
	/**
	 * This uses the same bundle and class choice as getFragmentMega. It creates the Fragment right
	 * away through Fragment.instantiate with mContext instead of wrapping the class and arguments
	 * in a FragmentMega, and it returns null for an out-of-range index.
	 */
	public Fragment getFragment(int index)
	{
		Fragment fragment = null;

		if (index >= 0 && index < mItems.length)
		{
			String itemName = getItemName(index);

			Bundle b = new Bundle();
			b.putString("columnId", itemName);
			b.putString("columnChannel", mChannel);
			b.putString("columnName", mItems[index]);

			if (itemName.equals("0"))
			{
				fragment = Fragment.instantiate(mContext, SpecilaNewsListFragment.class.getName(), b);
			}
			else
			{
				fragment = Fragment.instantiate(mContext, NewsListFragment.class.getName(), b);
			}
		}

		return fragment;
	}
}
