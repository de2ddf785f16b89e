/*
 * Contract for a banner indicator bound to a ViewFlow, told of view switches and scroll offsets.
 */
package com.dalvadex.paijinbao.custom.banner;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);
}
