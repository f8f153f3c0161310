/*
 * Groups a list of chat messages with a send-date string and a load-more flag, all left null or
 * false until set.
 */
package com.dallario.show.muse.lesson;

import com.dallario.show.muse.chat.ChatMessage;

import java.util.List;

public class ChatMessageHistory {
	/**
	 * False by default; nothing here ties it to whether mMessages is empty.
	 */
	private boolean mLoadMoreSection;
	private String mSendDate;
	private List<ChatMessage> mMessages;

	public boolean isLoadMoreSection() {
		return mLoadMoreSection;
	}

	public void setLoadMoreSection(boolean loadMoreSection) {
		this.mLoadMoreSection = loadMoreSection;
	}

	public String getSendDate() {
		return mSendDate;
	}

	public void setSendDate(String sendDate) {
		this.mSendDate = sendDate;
	}
	
	public List<ChatMessage> getMessages() {
		return mMessages;
	}

	public void setMessages(List<ChatMessage> messages) {
		this.mMessages = messages;
	}

	
}
