/*
 * Fills a caller-supplied map with three activity routes in the "service" group, each keyed by its
 * path and built by RouteMeta.build.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.pelnoro.service.HealthyWebActivity;
import com.pelnoro.service.home.MainActivity;
import com.pelnoro.service.user.login.LoginSmsCodeActivity;

import java.util.HashMap;
import java.util.Map;

public class ARouter$$Group$$Service implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Keys keep mixed case while the stored path is lower-cased; Map.put replaces any entry
    // already under the same key.
    atlas.put("/Service/Home", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/service/home", "service", null, -1, Integer.MIN_VALUE));
    atlas.put("/Service/Login/Code", RouteMeta.build(RouteType.ACTIVITY, LoginSmsCodeActivity.class, "/service/login/code", "service", null, -1, Integer.MIN_VALUE));
    // Only this route declares parameters, topBarTitle and url, both with type code 8; the other
    // two pass null.
    atlas.put("/Service/Web", RouteMeta.build(RouteType.ACTIVITY, HealthyWebActivity.class, "/service/web", "service", new HashMap<String, Integer>() {{put("topBarTitle", 8); put("url", 8); }}, -1, Integer.MIN_VALUE));
  }
}
