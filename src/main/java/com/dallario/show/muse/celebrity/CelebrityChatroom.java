/*
 * Holds a chat room's id, title, owning celebrity id and active flag.
 */
package com.dallario.show.muse.celebrity;

public class CelebrityChatroom {

	private int mRoomId;
	private String mTitle;
	private int mCelebrityId;
	private boolean mActive;
}
