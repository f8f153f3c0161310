/*
 * Carries the User returned by a login API call, which is null until setUser runs.
 */
package com.dallario.show.muse.user;

import com.dallario.show.muse.network.ApiResult;

public class UserLoginResult extends ApiResult {

    private User mUser;

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        mUser = user;
    }
}
