package com.obbetia.discover;

/**
 * A discovery module; DiscoverManager loads each one through a static getInstance(Context).
 */
public interface DiscoverInf {

	public void discoverRequire();

	public void addListener(DiscoverListener lis);

	public void removeListener(DiscoverListener lis);
}
