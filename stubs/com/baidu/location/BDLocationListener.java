// Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener):
// receives each position the LocationClient stand-in reports.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
