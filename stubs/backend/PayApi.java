// Stand-in for billing (goods list, Alipay and WeChat Pay orders): it records orders and never marks one paid or anyone VIP.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.Reply;
import backend.StandInServer.Req;

public class PayApi implements StandInServer.Area {

    /** Every order made, as the fields the app sent plus "payType"; none is ever paid here. */
    public final List<Map<String, String>> orders = new ArrayList<>();
    private Sessions sessions;

    @Override
    public void register(StandInServer s) {
        sessions = s.area(Sessions.class);
        s.on("/api/goods/list", req -> {
            List<Map<String, Object>> goods = new ArrayList<>();
            goods.add(goods("月度会员", 12, 6));
            goods.add(goods("年度会员", 68, 30));
            goods.add(goods("永久会员", 198, 68));
            return Reply.ok(goods);
        });
        s.on("/api/pay/order/alipay", req -> {
            Map<String, String> order = order(req, "alipay");
            if (order == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            // The sign is MD5 of the stored order's text, unlike the order strings of Alipay's app
            // payment, which are signed with the merchant's RSA or RSA2 key.
            return Reply.ok("app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + order.get("outTradeNo")
                    + "&total_amount=" + order.get("price") + "&sign=" + Sessions.md5(order.toString()));
        });
        s.on("/api/pay/order/wechat", req -> {
            Map<String, String> order = order(req, "wechat");
            if (order == null) {
                return Reply.code(403, "登录已过期，请重新登录", null);
            }
            Map<String, String> prepay = new LinkedHashMap<>();
            prepay.put("appid", "YOUR_WECHAT_APP_ID");
            prepay.put("mch_id", "standin");
            prepay.put("prepay_id", "wx" + order.get("outTradeNo"));
            prepay.put("packageValue", "Sign=WXPay");
            prepay.put("nonce_str", Sessions.md5(order.get("outTradeNo")).substring(0, 16));
            prepay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            prepay.put("sign", Sessions.md5(prepay.toString()).toUpperCase());
            return Reply.ok(prepay);
        });
    }

    private static Map<String, Object> goods(String name, float original, float current) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", name);
        item.put("original_price", original);
        item.put("current_price", current);
        return item;
    }

    /** Records an order of the signed-in user (unpaid), or null when the request is not signed. */
    private synchronized Map<String, String> order(Req req, String payType) {
        if (sessions.signedUser(req) == null) {
            return null;
        }
        Map<String, String> order = new LinkedHashMap<>(req.params);
        order.put("payType", payType);
        order.put("outTradeNo", String.valueOf(System.currentTimeMillis() * 100 + orders.size() % 100));
        orders.add(order);
        return order;
    }
}
