/*
 * Holds the service URL and login fields unchanged after construction;
 * StatefulWebservice.buildLoginParams sends authUser, authPass and authParter as userName,
 * userPassword and userPartner, while the URL is not read there.
 */
package com.norvirel.auriga.booking.ws;

/**
 * This represents the login credentials needed to log in the system. 
 */
public class Credentials {

    private String url;
    private String authUser;
    private String authPass;
    private String authParter;

    public Credentials(String wsUrl, String authUser, String authPass, String authParter) {
        this.url = wsUrl;
        this.authUser = authUser;
        this.authPass = authPass;
        this.authParter = authParter;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthUser() {
        return authUser;
    }

    public String getAuthPass() {
        return authPass;
    }

    public String getAuthParter() {
        return authParter;
    }
}
