/*
 * Sign-in options with eight fields, all final and set only in a private constructor that ignores
 * its arguments. So every instance, DEFAULT included, reports false for each flag and null for the
 * account name, server client id, expiration and timeout. Builder has no members and cannot
 * produce other instances.
 */
package signin;

public final class SignInOptions implements n1.a_2.d_2 {

    public static final class Builder {
    }

    /**
     * SignInClientBuilder substitutes this whenever it receives null options.
     */
    public static final SignInOptions DEFAULT;
    private final boolean forceRefresh;
    private final boolean requestEmail;
    private final String accountName;
    private final boolean requestProfile;
    private final boolean requestIdToken;
    private final String serverClientId;
    /**
     * The two Long fields are boxed, so they can be null, and they are null in every instance.
     */
    private final Long expiration;
    private final Long timeout;

    static {
        // Creating the Builder has no effect on DEFAULT, which comes only from the constructor
        // call below.
        new Builder();
        DEFAULT = new SignInOptions(false, false, null, false, null, false, null, null);
    }

    // The arguments are ignored; every option keeps its default value.
    private SignInOptions(boolean forceRefresh, boolean requestEmail, String accountName, boolean requestProfile, String serverClientId, boolean requestIdToken, Long expiration, Long timeout) {
        this.forceRefresh = false;
        this.requestEmail = false;
        this.accountName = null;
        this.requestProfile = false;
        this.requestIdToken = false;
        this.serverClientId = null;
        this.expiration = null;
        this.timeout = null;
    }


    public final Long getExpiration() {
        return expiration;
    }

    public final String getServerClientId() {
        return serverClientId;
    }

    public final Long getTimeout() {
        return timeout;
    }

    public final String getAccountName() {
        return accountName;
    }

    public final boolean isRequestProfile() {
        return requestProfile;
    }

    public final boolean isRequestEmail() {
        return requestEmail;
    }


    public final boolean isForceRefresh() {
        return forceRefresh;
    }

    public final boolean isRequestIdToken() {
        return requestIdToken;
    }
}
