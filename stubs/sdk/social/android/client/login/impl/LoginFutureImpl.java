/*
 * Stub: stands in for the social-login SDK's login future, which no registry serves; the plain
 * name of e.b.a.a.e.d.b_2.
 */
package sdk.social.android.client.login.impl;

import sdk.social.android.client.auth.LoginFuture;

public class LoginFutureImpl extends e.b.a.a.e.d.b_2 implements LoginFuture {
}
