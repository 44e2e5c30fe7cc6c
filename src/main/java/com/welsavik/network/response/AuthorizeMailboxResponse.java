/*
 * Carries a mailbox authorization token in a nested Result, together with an error field and
 * currentTime. The outer class and its nested Result both implement Serializable, and the
 * accessors add no checks.
 */
package com.welsavik.network.response;

import java.io.Serializable;

public class AuthorizeMailboxResponse implements Serializable {

	/**
	 * Also Serializable, since the outer response holds it as a field.
	 */
	public static class Result implements Serializable{

		public String mailboxAuthorizationToken;

		public String getMailboxAuthorizationToken() {
			return mailboxAuthorizationToken;
		}

		public void setMailboxAuthorizationToken(String mailboxAuthorizationToken) {
			this.mailboxAuthorizationToken = mailboxAuthorizationToken;
		}
	}

    public long currentTime;

    /**
     * Kept next to result, so a caller can inspect both before trusting the token.
     */
    public Error error;

    public Result result;

    public long getCurrentTime() {
        return currentTime;
    }

    public Error getError() {
        return error;
    }

    public Result getResult() {
        return result;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
