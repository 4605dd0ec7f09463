package net.ellazo;

/**
 * Only OK allows login; both NEED_ states block it.
 */
public enum LoginState {
    NEED_INIT, // 로그인 불가
    NEED_LOGIN, // 로그인 불가
    OK        // 로그인 가능 상태
}
