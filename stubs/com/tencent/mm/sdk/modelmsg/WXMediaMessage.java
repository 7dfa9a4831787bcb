package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for WeChat's SDK message (no registry serves the SDK): what a share shows.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	/** The content of a message: an image, a page, a text. */
	public interface IMediaObject {
	}
}
