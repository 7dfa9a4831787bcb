package io.dcloud.common.DHInterface;

/**
 * Stand-in for the HTML5 app runtime's core (no registry serves the runtime, and it can't run
 * here): the handle EntryProxy gives its listener once the core is up.
 */
public interface ICore {
	interface ICoreStatusListener {
		void onCoreInitEnd(ICore coreHandler);

		void onCoreReady(ICore coreHandler);

		boolean onCoreStop();
	}
}
