package app.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide settings. A lanuserinfo target's whole host must equal a whitelistHosts entry,
 * ignoring case, so subdomains never match.
 */
public class AppConfig {

    public static Class<?> activityClass = WebViewActivity.class;

    public static volatile long timeout = 60L;

    /**
     * 화면 회전이 필요 없는 경우 default 값인 -1 로 둔다.
     */
    public static volatile int requestedOrientation = -1;

    /**
     * lan 서버 https 요청을 위한 whitelist
     * 도메인 지정하고싶을때는 호스트 이름 전체와 일치해야 하니까 좀 명확하게 적어줘야된다.
     */
    public static volatile List<String> whitelistHosts = new ArrayList<>(Arrays.asList("lg-cs.service.example", "lg-cs.service-alpha.example", "lg-cs.service-beta.example", "contact-cc.service-beta.example", "contact-cc.service.example"));

}
