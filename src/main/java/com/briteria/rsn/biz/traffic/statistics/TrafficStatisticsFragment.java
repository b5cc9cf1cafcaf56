/*
 * Shows this app's traffic for the day, read from the first row that TrafficDBUtil.getDayTraffic
 * returns, next to the device's total received and sent bytes from TrafficStats. onActivityCreated
 * sets the title and then calls initView, which needs the view inflated earlier by
 * createContentView. Each figure is written as the raw byte count followed by convertTraffic's
 * readable size.
 */
package com.briteria.rsn.biz.traffic.statistics;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briteria.rsn.R;
import com.briteria.rsn.base.c.ActionBarFragment;
import com.briteria.rsn.base.view.Actionbar;
import com.briteria.rsn.biz.traffic.sttistics.monitoring.TrafficDBUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class TrafficStatisticsFragment extends ActionBarFragment {
	
	public static Handler handler;
	
	private Actionbar mActionBar;
	private View mView;
	
	private TextView gprsRx;
	private TextView gprsTx;
	private TextView wifiRx;
	private TextView wifiTx;
	private TextView gprswifiRx;
	private TextView gprswifiTx;
	private TextView totalRx;
	private TextView totalTx;
	
	private int appUid;
	
	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.setTitle(getString(R.string.biz_plugin_traffic_statistics));
		mActionBar.setShowBackDivider(true);
	}

	private void initView() {
		gprsRx = (TextView) mView.findViewById(R.id.gprsRx);
		gprsTx = (TextView) mView.findViewById(R.id.gprsTx);
		wifiRx = (TextView) mView.findViewById(R.id.wifiRx);
		wifiTx = (TextView) mView.findViewById(R.id.wifiTx);
		gprswifiRx = (TextView) mView.findViewById(R.id.gprswifiRx);
		gprswifiTx = (TextView) mView.findViewById(R.id.gprswifiTx);
		totalRx = (TextView) mView.findViewById(R.id.totalRx);
		totalTx = (TextView) mView.findViewById(R.id.totalTx);

		PackageManager pm = getActivity().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getActivity().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			appUid = ai.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The first row must carry dayWIFITx, dayWIFIRx, dayMOBILETx and dayMOBILERx as Long
		// values, since each is cast and unboxed.
		List list =TrafficDBUtil.getDayTraffic(getActivity());
		if(list.size() > 0){
			HashMap tempMap = (HashMap) list.get(0);
			long tempWIFITx = (Long) tempMap.get("dayWIFITx");
			long tempWIFIRx = (Long) tempMap.get("dayWIFIRx");
			wifiRx.setText(tempWIFIRx + "字节，等于"+convertTraffic(tempWIFIRx));
			wifiTx.setText(tempWIFITx + "字节，等于"+convertTraffic(tempWIFITx));
			
			long tempMOBILETx = (Long) tempMap.get("dayMOBILETx");
			long tempMOBILERx = (Long) tempMap.get("dayMOBILERx");
			gprsRx.setText(tempMOBILERx + "字节，等于"+convertTraffic(tempMOBILERx));
			gprsTx.setText(tempMOBILETx + "字节，等于"+convertTraffic(tempMOBILETx));
			// The combined lines add the WiFi and mobile counts, for example 3,000 plus 2,000
			// bytes shows 5000 and 5.0KB.
			gprswifiRx.setText((tempWIFIRx + tempMOBILERx) + "字节，等于"+convertTraffic(tempWIFIRx + tempMOBILERx));
			gprswifiTx.setText((tempWIFITx + tempMOBILETx) + "字节，等于"+convertTraffic(tempWIFITx + tempMOBILETx));
			
		}else{
			// With no rows the six per-network lines show zero, while the two device totals below
			// still come from TrafficStats.
			wifiRx.setText("0字节，等于"+convertTraffic(0));
			wifiTx.setText("0字节，等于"+convertTraffic(0));
			gprsRx.setText("0字节，等于"+convertTraffic(0));
			gprsTx.setText("0字节，等于"+convertTraffic(0));
			gprswifiRx.setText("0字节，等于"+convertTraffic(0));
			gprswifiTx.setText("0字节，等于"+convertTraffic(0));
		}
		// Math.max turns TrafficStats.UNSUPPORTED, which is -1, into 0 so no negative size is
		// shown.
		totalRx.setText(Math.max(0, TrafficStats.getTotalRxBytes()) + "字节，等于"+convertTraffic(Math.max(0, TrafficStats.getTotalRxBytes())));
		totalTx.setText(Math.max(0, TrafficStats.getTotalTxBytes()) + "字节，等于"+convertTraffic(Math.max(0, TrafficStats.getTotalTxBytes())));
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Divides by 1000 with two decimals truncated toward zero to get KB, and only when the result
	 * is strictly above 1000 divides again for MB, then GB. For 1,500,000 bytes: 1500.00 KB, then
	 * 1.50 MB, printed as 1.5MB; exactly 1,000,000 bytes stays 1000.0KB.
	 */
	public static String convertTraffic(long traffic) {
		// 1000
		BigDecimal b1 = new BigDecimal(traffic);
		BigDecimal b2 = new BigDecimal(1000);
		
		// KB
		BigDecimal gb = b1.divide(b2, 2, BigDecimal.ROUND_DOWN);
		if (gb.compareTo(b2) > 0) {
			BigDecimal mb = gb.divide(b2, 2, BigDecimal.ROUND_DOWN);
			if (mb.compareTo(b2) > 0) {
				gb = mb.divide(b2, 2, BigDecimal.ROUND_DOWN);
				return gb.doubleValue() + "GB";
			} else {
				return mb.doubleValue() + "MB";
			}
		} else {
			return gb.doubleValue() + "KB";
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Runs after createContentView has set mView and the activity exists, both of which initView
	 * needs for findViewById and the package manager.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		initView();
	}

	@Override
	public void clickActionBarBackButton() {
		super.clickActionBarBackButton();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.biz_plugin_traffic_statistics_main, container, false);

		return mView;
	}
}
