package com.gensee.common;

/**
 * Stand-in for the live-video SDK's kind of service (no registry serves the SDK).
 */
public enum ServiceType {
	WEBCAST
}
