// Stand-in for the Baidu location listener: receives each fix that LocationClient hands out (main thread).
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
