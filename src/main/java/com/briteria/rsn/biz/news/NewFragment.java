/*
 * Web page fragment whose URL comes from the "actionUrl" argument and is set before WebFragment's
 * own setup runs.
 */
package com.briteria.rsn.biz.news;

import android.os.Bundle;

import com.briteria.rsn.biz.home.WebFragment;

public class NewFragment extends WebFragment
{

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Bundle b = getArguments();
		if (b != null)
		{
			action_url = b.getString("actionUrl");
		}
		// This runs after action_url is assigned so the parent setup sees the new value.
		super.onActivityCreated(savedInstanceState);
	}

}
